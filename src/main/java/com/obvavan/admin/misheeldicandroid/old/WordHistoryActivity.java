/*
 * Shows either the saved words or the recently viewed words from the Realm store as a list, and
 * turns them into flashcards. onCreate opens the Realm, reads the IS_HISTORY extra and configures
 * the inner adapter with it. The adapter binds each WordHistory row and handles opening, selecting
 * and deleting it. Selection mode and the selected word ids are activity fields shared by the
 * adapter, the menu handlers and the flashcard builder. The adapter also copies its current
 * results into historyResult, which the study action reads. The Realm opened in onCreate is closed
 * in onDestroy.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.Flashcard;
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.FlashcardsActivity;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchAdapter;
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchView;
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchViewHolder;
import com.obvavan.admin.misheeldicandroid.model.Definition;
import com.obvavan.admin.misheeldicandroid.model.Word;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WordHistoryActivity extends AppCompatActivity {
    /**
     * Set by the adapter each time a row is bound, so it stays null until at least one row has
     * been shown, and the study action treats null as nothing to study.
     */
    private RealmResults<WordHistory> historyResult;
    private Realm realm;
    private RealmSearchView wordHistoryListView;
    private HistoryRecyclerViewAdapter adapter;
    /**
     * Read once from the launching intent. True selects viewed-history rows and false selects
     * saved rows, both for the list filter and for deletion.
     */
    private Boolean isHistory;
    /**
     * Prefix for the flashcard and toast titles, chosen in onCreate from isHistory.
     */
    private String toolbarTitle = "";
    /**
     * When true, row taps toggle selection instead of opening the dictionary, and studying uses
     * only the selected words.
     */
    private Boolean isWordSelectionOn = false;
    /**
     * Word ids of the rows picked in selection mode, kept in tap order and emptied whenever
     * selection mode is toggled.
     */
    private List<String> selectedWordList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_history);

        Toolbar toolbar = findViewById(R.id.historyToolbar);
        TextView textView = findViewById(R.id.historyToolbarTitle);
        toolbar.setNavigationIcon(R.mipmap.previous);
        setSupportActionBar(toolbar);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Noteworthy-Bold.ttf"));
        // Realm must be initialised before getInstance. The instance belongs to this activity and
        // is closed in onDestroy.
        Realm.init(this);
        this.realm = Realm.getInstance(RealmUtility.getDefaultConfig());
        Log.d("RealmSchemaVersion", Long.toString(this.realm.getVersion()));

        // The launching intent must carry extras, because getExtras() is used without a null
        // check; a missing IS_HISTORY key reads as false.
        Bundle extras = getIntent().getExtras();
        isHistory = extras.getBoolean("IS_HISTORY");
        if (isHistory){
            toolbarTitle = "Сүүлд харсан ";
            textView.setText("Сүүлд харсан үгс");
        } else {
            toolbarTitle = "Хадгалсан ";
            textView.setText("Хадгалсан үгс");
        }
        Log.d("isHistory",isHistory.toString());
        this.wordHistoryListView = findViewById(R.id.wordHistoryListView);
        // Rows are sorted by date, newest first, and restricted by the isHistory flag through the
        // adapter's base predicate.
        this.adapter = new HistoryRecyclerViewAdapter(this, this.realm, "isHistory");
        adapter.setSortKey("date");
        adapter.setSortOrder(Sort.DESCENDING);
        adapter.setBasePredicate(this.isHistory);
        this.wordHistoryListView.setAdapter(adapter);
        this.wordHistoryListView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds WordHistory rows from the results supplied by RealmSearchAdapter, and routes row,
     * delete and footer clicks back to the activity's Realm and selection state.
     */
    public class HistoryRecyclerViewAdapter extends RealmSearchAdapter<WordHistory, HistoryRecyclerViewAdapter.ViewHolder> {
        public HistoryRecyclerViewAdapter(Context context, Realm realm, String filterKey) {
            super(context, realm, filterKey);
        }

        public class ViewHolder extends RealmSearchViewHolder {
            private WordItemView wordHistoryView;

            /**
             * Footer holders leave wordHistoryView null; only holders created in
             * onCreateRealmViewHolder carry a WordItemView.
             */
            public ViewHolder(FrameLayout container, TextView footerTextView) {
                super(container, footerTextView);
            }

            public ViewHolder(WordItemView wordHistoryView) {
                super(wordHistoryView);
                this.wordHistoryView = wordHistoryView;
            }
        }

        @Override
        public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(new WordItemView(viewGroup.getContext()));
        }

        @Override
        public void onBindRealmViewHolder(ViewHolder viewHolder, final int position) {
            // Publishes the adapter's current results to the activity so the study action can read
            // them.
            WordHistoryActivity.this.historyResult = realmResults;
            final WordHistory history = realmResults.get(position);
            Log.d("clicked", history.toString());
            viewHolder.wordHistoryView.bind(history);

            // Checkbox visibility and every selection style below are set in both branches,
            // because row views are recycled and would otherwise keep a previous row's look.
            if (isWordSelectionOn){
                viewHolder.wordHistoryView.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.wordHistoryView.checkBox.setVisibility(View.GONE);
            }


            if (selectedWordList.contains(history.getWordId())){
                viewHolder.wordHistoryView.checkBox.setImageResource(R.drawable.baseline_check_circle_black_24);
                viewHolder.wordHistoryView.checkBox.setColorFilter(ActivityCompat.getColor(getBaseContext(), R.color.misheelGreen));
                viewHolder.wordHistoryView.setBackgroundColor(ActivityCompat.getColor(getBaseContext(), R.color.misheelGreenBackground));
            } else {
                viewHolder.wordHistoryView.checkBox.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
                viewHolder.wordHistoryView.checkBox.setColorFilter(ActivityCompat.getColor(getBaseContext(), R.color.gray));
                viewHolder.wordHistoryView.setBackgroundColor(ActivityCompat.getColor(getBaseContext(), R.color.white));
            }

            viewHolder.wordHistoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap adds the word id if it is absent or removes it if
                    // present, then rebinds only this row to update its styling.
                    if (isWordSelectionOn){
                        if (selectedWordList.contains(history.getWordId())){
                            selectedWordList.remove(history.getWordId());
                        } else {
                            selectedWordList.add(history.getWordId());
                        }
                        notifyItemChanged(position);
                    } else {
                        // Requires a Word with this id, since first() on empty Realm results
                        // throws.
                        Word word = WordHistoryActivity.this.realm.where(Word.class).equalTo("wordId", history.getWordId()).findAll().first();

                        Intent intent = new Intent(v.getContext(), DictionaryActivity.class);
                        intent.putExtra("DICTIONARY_ID", word.getWordid());
                        intent.putExtra("DICTIONARY_WORD", word.getWord());
                        intent.putExtra("DICTIONARY_PRON", word.getSpelling());
                        intent.putExtra("DICTIONARY_TYPE", word.getWordtype());
                        intent.putExtra("DICTIONARY_LEVEL", word.getLevel());
                        startActivity(intent);
                    }

                }
            });

            viewHolder.wordHistoryView.delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Matches on both the word id and this list's isHistory flag, so a delete here
                    // leaves the same word's entry in the other list. Only the first match is
                    // removed.
                    RealmResults<WordHistory> deleteItem = WordHistoryActivity.this.realm.where(WordHistory.class)
                            .equalTo("wordId", history.getWordId())
                            .equalTo("isHistory", isHistory)
                            .findAll();

                   // The delete must run inside a transaction. When nothing matches, an empty
                   // transaction is committed.
                   WordHistoryActivity.this.realm.beginTransaction();

                    if (deleteItem.size() > 0){
                        deleteItem.deleteFirstFromRealm();

                    }

                    WordHistoryActivity.this.realm.commitTransaction();
                    // A full refresh is used because the deleted row's position and every later
                    // position shift.
                    WordHistoryActivity.this.adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup) {
            View view = inflater.inflate(R.layout.footer_view, viewGroup, false);
            return new ViewHolder((FrameLayout) view, view.findViewById(R.id.footer_text_view));
        }

        @Override
        public void onBindFooterViewHolder(ViewHolder viewHolder, int position) {
            super.onBindFooterViewHolder(viewHolder, position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Shows the demo layout in a dialog without a title bar.
     */
    public void openDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.show();
    }

    public void onResume() {
        super.onResume();
        // Rebinds all rows whenever the activity returns to the foreground, for example after the
        // dictionary screen opened from a row closes.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate; no Realm objects read by this activity may be used
        // after this point.
        realm.close();
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_study_button, menu);
        // Requires the menu to have at least two items. mutate() gives each icon its own drawable
        // state, so the dark gray tint does not spread to other users of the same resource.
        Drawable headPhoneDrawable = menu.getItem(0).getIcon();
        headPhoneDrawable.mutate();
        headPhoneDrawable.setColorFilter(getResources().getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN);
        Drawable translateDrawable = menu.getItem(1).getIcon();
        translateDrawable.mutate();
        translateDrawable.setColorFilter(getResources().getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.getItem(0);

        // Keeps the icon of item 0 in step with selection mode whenever the menu is redrawn.
        if (isWordSelectionOn){
            item.setIcon(R.drawable.baseline_check_circle_black_24);
        } else {
            item.setIcon(R.drawable.baseline_check_circle_outline_black_24);
        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_study_basic) {
            // If no row has been bound yet, a toast reports that there are no words to study.
            if (historyResult != null) {
                List<Flashcard> flashcards = new ArrayList<>();
                String selectedToolbarTitle = toolbarTitle;

                // Outside selection mode every listed history row becomes a card, using its stored
                // word and definition. The break after index 999 caps the deck at 1000 cards: i
                // runs from 0 to 999, and 999 > 998 stops the loop.
                if (!isWordSelectionOn) {
                    Log.d("historyResult", Integer.toString(historyResult.size()));
                    for (int i = 0; i < historyResult.size(); i++) {
                        WordHistory history = historyResult.get(i);
                        flashcards.add(new Flashcard(i, history.getWord(), history.getDefinition(), "", false));
                        if (i > 998) {
                            break;
                        }
                    }
                } else {
                    // In selection mode each selected id is looked up as a Word and ids with no
                    // Word are skipped, so card indices count only the words found.
                    List<Word> selectedWordHistoryList = new ArrayList<>();
                    for (String selectedHistoryId : selectedWordList){

                        if (realm != null){
                            Word selectedWord = realm.where(Word.class).equalTo("wordId", selectedHistoryId).findFirst();
                            if (selectedWord != null){
                                selectedWordHistoryList.add(selectedWord);
                            }
                        }
                    }


                    for (int i = 0; i < selectedWordHistoryList.size(); i++) {
                        Word word = selectedWordHistoryList.get(i);
                        String definitionString = "";
                        // Definition texts are joined with commas, and duplicates are then removed
                        // by comma-separated part.
                        for (Definition def  : word.getDefinitions()){
                            definitionString += (definitionString.isEmpty() ? "" : ", ") + def.getDefinition();

                        }

                        // Example: definitions "big, large" and "large" join to "big, large,
                        // large", which reduces to "big, large".
                        flashcards.add(new Flashcard(i, word.getWord(), removeDuplicates(definitionString), word.getLink(), true));
                    }
                    selectedToolbarTitle  = "Сонгосон ";
                }

                // The cards travel as a Serializable ArrayList in a bundle under the Data extra.
                // The title is the list prefix, then the card count, then a suffix; 12 selected
                // cards give the selected prefix followed by 12.
                Intent flashcardActivity = new Intent(WordHistoryActivity.this, FlashcardsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("objects", (ArrayList<Flashcard>) flashcards);
                bundle.putString("title", selectedToolbarTitle + flashcards.size() + " үгс");
                flashcardActivity.putExtra("Data", bundle);
                startActivity(flashcardActivity);
            } else {
                OnuiiToast.makeOnuiiText(getApplicationContext(),
                        "Сурах " + toolbarTitle.toLowerCase()+ "үгс байхгүй байна!", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.action_selection){
            // Toggling either way drops all selections and rebinds every row, so the checkboxes
            // appear or disappear.
            isWordSelectionOn = !isWordSelectionOn;
            if (isWordSelectionOn){
                item.setIcon(R.drawable.baseline_check_circle_black_24);

            } else {
                item.setIcon(R.drawable.baseline_check_circle_outline_black_24);
            }

            selectedWordList.clear();

            adapter.notifyDataSetChanged();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the external messenger link with ACTION_VIEW only when a network is active, and
     * otherwise shows a toast.
     */
    public void goToFacebookPage(View view) throws IOException, InterruptedException {
        if (isOnline()){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/example/"));
            startActivity(intent);
        } else
        {
            OnuiiToast.makeOnuiiText(getApplicationContext(), "Интернэт холболтоо шалгана уу!", Toast.LENGTH_SHORT).show();
        }

    }

    public boolean isOnline() {

        // The active network is null when there is none, so the null check must come first.
        ConnectivityManager connManager = (ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Splits on commas, trims each part and keeps only the first occurrence of each, in order. For
     * example, "run, go,run" gives "run, go", and empty input gives an empty string.
     */
    private String removeDuplicates(String input) {
        String[] wordArray = input.split(",");
        List<String> sortedResultWords = new ArrayList<>();
        for (String word : wordArray) {
            if (!sortedResultWords.contains(word.trim())) {
                sortedResultWords.add(word.trim());
            }
        }

        return TextUtils.join(", ", sortedResultWords);
    }
}
