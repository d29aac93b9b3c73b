/*
 * Shows a list of WordHistory rows whose source depends on the type argument: type 0 reads local
 * Realm entries with isHistory true, type 1 reads those with isHistory false, and any other type
 * reads the top searched words once from Firebase for the selected level. refreshListView is the
 * single path that fills the adapter; it runs when the view is created, on every resume and after
 * each delete, and finishes through updateViews, which shows or hides the list. Tapping a row
 * records the word in the local history and opens DictionaryActivity. The delete button removes a
 * matching entry. setCanScroll and the scroll listener share two flags that lock or unlock
 * vertical scrolling.
 */
package com.obvavan.admin.misheeldicandroid.newSource.SearchHistoryList;

import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.model.Word;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.newSource.commons.IAutoLoadListener;
import com.obvavan.admin.misheeldicandroid.newSource.commons.NetworkResultListener;
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener;
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TutorThanksMessageListFragment extends Fragment {

  /**
   * Maximum number of history items shown when opened from search.
   */
  private static final int SIZE         = 20;

  TutorThanksMessageListAdapter listAdapter;

  RecyclerView        listView;
  SwipeRefreshLayout  swipeRefreshLayout;
  private NetworkResultListener networkListener;
  private Realm  realm;
  private int    type;
  /**
   * The flag the layout manager reads; vertical scrolling is allowed only while it is true.
   */
  private Boolean isCanScroll  = false;
  /**
   * The value setCanScroll asks for, which takes effect on the next scroll event, or at once if
   * scrolling is currently locked.
   */
  private Boolean tmpCanScroll = false;
  public  Boolean isSearchActivity = true;

  /**
   * Cache of the last Firebase result; once it is non-empty, refreshes reuse it instead of reading
   * the network again.
   */
  List<WordHistory> topWordList = new ArrayList<>();
  /**
   * Chooses the Firebase child path in getTopWords: 0 to 3 pick a level path, and any other value,
   * including this default of 4, falls back to todayTop10.
   */
  public  int     selecteLevelIndex = 4;

  /**
   * Type and search are kept in the arguments, so a fragment the system recreates shows the same
   * source; when search is true, the Realm lists are capped at SIZE items.
   */
  public static TutorThanksMessageListFragment getInstance(int type, Boolean search) {
    TutorThanksMessageListFragment f = new TutorThanksMessageListFragment();
    Bundle args = new Bundle();
    args.putInt("type", type);
    args.putBoolean("search", search);
    f.setArguments(args);
    return f;
  }

  public void setNetworkResultListener(NetworkResultListener listener) {
    networkListener = listener;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // getArguments() returns null for a fragment built without getInstance, so this line depends
    // on that factory having been used.
    type = getArguments().getInt("type");
    isSearchActivity = getArguments().getBoolean("search");
    View v = inflater.inflate(R.layout.fragment_tutor_thanks_message, container, false);
    swipeRefreshLayout = v.findViewById(R.id.swipeLayout);
    swipeRefreshLayout.setEnabled(false); //change to false for disable swipe refresh

    listView = v.findViewById(R.id.recycler_thanks);

    // Get realm instance
    Realm.init(getActivity());
    realm = Realm.getInstance(RealmUtility.getDefaultConfig());

    // Both flags start true, so the list can scroll until setCanScroll(false) is called.
    isCanScroll = true;
    tmpCanScroll = true;


    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
      @Override
      public boolean canScrollVertically() {
        // Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return isCanScroll ? super.canScrollVertically() : false; //To disable vertical scroll
      }
    };
    listView.setLayoutManager(linearLayoutManager);
    listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Copies the pending value, so a lock requested with setCanScroll(false) while scrolling
        // is allowed takes hold only after the next scroll.
        isCanScroll = tmpCanScroll;
      }
    });

    // Init list adapter
    listAdapter = new TutorThanksMessageListAdapter(getActivity());
    listAdapter.setType(type);

    listAdapter.setAutoLoadListener(new IAutoLoadListener() {
      @Override
      public void onAutoLoad() {

      }
    });

    // set on delete item listener
    listAdapter.setDeleteButtonListener(new OnRecyclerItemClickListener() {
      @Override
      public void onItemClick(int pos, Object object) {
        WordHistory selectedItem = (WordHistory) object;
        Log.d("tapped on", selectedItem.getWord());
        // type 0 matches history entries and any other type matches isHistory false; when several
        // rows share the wordId, only the first is deleted.
        final RealmResults<WordHistory> results = realm.where(WordHistory.class).equalTo("wordId", selectedItem.getWordId()).equalTo("isHistory", type == 0).findAll();

        // All changes to data must happen in a transaction
        realm.beginTransaction();
        // An empty match still opens and commits an empty transaction, and the list is then
        // refreshed.
        if (results.size() > 0) {
          results.deleteFirstFromRealm();
        }
        realm.commitTransaction();
        refreshListView();
      }
    });

    // set on item clicked listener
    listAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
      @Override
      public void onItemClick(int pos, Object object) {
        WordHistory selectedItem = (WordHistory) object;
        // If no local Word has this wordId, the click does nothing: no history change and no
        // activity launch.
        final RealmResults<Word> wordResult = realm.where(Word.class).equalTo("wordId", selectedItem.getWordId()).findAll();
        if (wordResult.size() > 0) {
          final Word fbWord = wordResult.first();
          //Search from WordHistory list if the word exists
          final RealmResults<WordHistory> wordHistResult = realm.where(WordHistory.class).equalTo("wordId", fbWord.getWordid()).equalTo("isHistory", true).findAll();
          realm.beginTransaction();
          //Check if the results greater than 0
          if (wordHistResult.size() > 0) {
            //Update date field if yes
            wordHistResult.first().setDate(new Date());
            // When the first definition contains this fixed phrase, the stored definition is
            // replaced with getExamplemn(); an existing entry's definition changes only in that
            // case.
            if(fbWord.getDefinitions().first().getDefinition().contains("тохирох үг хэллэг байхгүй байна")){
              wordHistResult.first().setDefinition(fbWord.getDefinitions().first().getExamplemn());
            }
          } else {
            // they are not in history list therefore should be added to history list
            final WordHistory newItem = realm.createObject(WordHistory.class);
            newItem.setWord(fbWord.getWord());
            String def = fbWord.getDefinitions().first().getDefinition();
            if (def.contains("тохирох үг хэллэг байхгүй байна")) {
              def = fbWord.getDefinitions().first().getExamplemn();
            }
            newItem.setDefinition(def);
            newItem.setDate(new Date());
            newItem.setHistory(true);
            newItem.setWordId(fbWord.getWordid());
            newItem.setIndex("0");
          }
          realm.commitTransaction();
          // The activity starts only after the commit, so the history list it may show already has
          // this word at the newest date.
          Intent loadTop = new Intent(getActivity(), DictionaryActivity.class);
          loadTop.putExtra("DICTIONARY_ID", fbWord.getWordid());
          loadTop.putExtra("DICTIONARY_WORD", fbWord.getWord());
          loadTop.putExtra("DICTIONARY_PRON", fbWord.getSpelling());
          loadTop.putExtra("DICTIONARY_TYPE", fbWord.getWordtype());
          loadTop.putExtra("DICTIONARY_LEVEL", fbWord.getLevel());
          loadTop.putExtra("MP3_URL", fbWord.getLink());
          loadTop.putExtra("TOP_LIST", true);
          startActivity(loadTop);
        }
      }
    });

    // set list to the list view
    listView.setAdapter(listAdapter);
    refreshListView();
    return v;
  }


  @Override
  public void onResume() {
    super.onResume();
    refreshListView();
  }

  //get latest word history from realm or load top search words for searchView field
  public void refreshListView() {
    //if type 0 or 1 this is default for the top tabs
    if (type == 0 || type == 1) {
      // type 0 maps to isHistory true, and type 1 to false.
      final Boolean history = type == 0;
      //start realm, closing the instance the previous refresh opened
      realm.close();
      realm = Realm.getInstance(RealmUtility.getDefaultConfig());
      // Sorting by date descending puts the most recently opened word first.
      final RealmResults<WordHistory> results = realm.where(WordHistory.class).equalTo("isHistory", history).sort("date", Sort.DESCENDING).findAll();
      Log.d("result size", String.valueOf(results.size()));
      if (null != listAdapter) {
        // In search mode, with 35 matches only the first 20 (the newest) are shown; outside search
        // mode all 35 are shown.
        if (isSearchActivity && results.size() > SIZE) {
          List<WordHistory> wordList = results.subList(0, SIZE);
          listAdapter.setItems(wordList);
        }
        else {
          listAdapter.setItems(results);
        }
        updateViews(true);
      }
    } else {
      // An empty response leaves the cache empty, so every later refresh of this tab fetches
      // again.
      if(topWordList.isEmpty()){
        getTopWords();
      }
      else{
        listAdapter.setItems(topWordList);
        listView.scrollToPosition(0);
        updateViews(true);

      }
    }
  }

  /**
   * Called from outside to lock or unlock scrolling. An unlock applies immediately. A lock waits
   * for the scroll listener.
   */
  public void setCanScroll(boolean action){
    tmpCanScroll = action;
    if(!isCanScroll){
      isCanScroll = tmpCanScroll;
    }
  }

  public void getTopWords(){
    // When offline, a toast is shown and the method returns before the spinner starts, leaving the
    // current list unchanged.
    if (!isOnline()) {
      final Toast connectionError = OnuiiToast.makeOnuiiText(getActivity(), "Интернэт холболтоо шалгана уу!", Toast.LENGTH_SHORT);
      connectionError.show();
      return;
    }
    swipeRefreshLayout.setRefreshing(true);

    Log.d("getTopWords", "started");
    // Example: selecteLevelIndex 2 reads topSearch/todayTopByLevel/Gunzgii, and 4 reads
    // topSearch/todayTop10.
    String levelFilterPath = "todayTop10";
    if(selecteLevelIndex == 0){
      levelFilterPath = "todayTopByLevel/Anhan";
    }
    else if(selecteLevelIndex == 1){
      levelFilterPath = "todayTopByLevel/Dund";
    }
    else if(selecteLevelIndex == 2){
      levelFilterPath = "todayTopByLevel/Gunzgii";
    }
    else if(selecteLevelIndex == 3){
      levelFilterPath = "todayTopByLevel/noLevel";
    }

    Log.d("levelFilter", levelFilterPath);
    Log.d("selecteLevelIndex", String.valueOf(selecteLevelIndex));
    // Read the top searched words once
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference topref = database.getReference("topSearch").child(levelFilterPath);
    topref.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        Log.d("getTopWords1", Long.toString(dataSnapshot.getChildrenCount()));
        // A fresh list replaces the cache, so results from an earlier level do not mix with this
        // one.
        topWordList = new ArrayList<>();
        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
          // Each child is expected to hold count, id and word fields; count is read as a Long and
          // passed to the WordHistory constructor as text.
          Long wcount = (Long) postSnapshot.child("count").getValue();
          String wordid = (String) postSnapshot.child("id").getValue();
          String wordtxt = (String) postSnapshot.child("word").getValue();
          //get Word object to get definition outof it
          final Word fbWord = realm.where(Word.class).equalTo("wordId", wordid).findFirst();
          // A word missing from the local table has no definition to show, so it is left out.
          if (fbWord == null) continue;
          // The same fixed-phrase swap used on click applies here, so top rows show the same
          // definition text the history would store.
          String def = fbWord.getDefinitions().first().getDefinition();
          if (def.contains("тохирох үг хэллэг байхгүй байна")) {
            def = fbWord.getDefinitions().first().getExamplemn();
          }
          //now create & add item to list
          topWordList.add(new WordHistory(wordid, wcount.toString(), wordtxt, def, false));
        }
        Log.d("getTopWords2", Integer.toString(topWordList.size()));

        // The adapter, scroll position and visibility are updated inside the callback because the
        // read finishes asynchronously.
        listAdapter.setItems(topWordList);
        listView.scrollToPosition(0);
        updateViews(true);
        swipeRefreshLayout.setRefreshing(false);
        // The listener is notified only after a successful read and after the list is updated.
        if (networkListener != null) {
          networkListener.networkSuccess();
        }
      }

      @Override
      public void onCancelled(DatabaseError error) {
        // Failed to read value
        Log.d("getTopWords", "Failed to read value.", error.toException());
        // On failure only the spinner stops; the cache and the list stay as they were, and
        // networkListener is not called.
        swipeRefreshLayout.setRefreshing(false);
      }

    });
  }

  private void parseMessages(boolean isActive) {
  }

  private void updateViews(boolean scrollTop) {
    // The list is visible only when scrollTop is true and the adapter has at least one item;
    // otherwise it is GONE.
    listView.setVisibility(scrollTop && listAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    listAdapter.notifyDataSetChanged();
  }

  public boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
    // The result is true only when an active network exists and is connected or connecting;
    // otherwise getTopWords stops with the connection toast.
    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
  }

}
