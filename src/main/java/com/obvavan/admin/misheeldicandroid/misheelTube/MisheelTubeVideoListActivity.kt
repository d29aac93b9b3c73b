/*
 * Shows the videos of one category from Firestore in a list. The list loads 20 videos at a time as
 * the user scrolls, and loads the whole category once the user starts typing a search. onCreate
 * reads the category from the intent, builds the adapter with a scroll callback and asks for the
 * first page. loadMoreVideos builds the query and, when it completes, either adds the page to the
 * adapter or replaces the full list. lastDocument, canLoadMore and downloadedAll are shared by the
 * scroll callback, the text watcher and the query callbacks, and together decide whether another
 * request goes out.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.obvavan.admin.misheeldicandroid.R

class MisheelTubeVideoListActivity : AppCompatActivity() {
    lateinit var listAdapter: MisheelTubeVideoListAdapter
    var selectedCategory: TubeCategoryItem? = null
    /**
     * Cursor for the next page: the last document that turned into a video in the latest
     * successful query. It is null until the first result, so paging stays off until then.
     */
    var lastDocument: DocumentSnapshot? = null
    /**
     * Cleared before each query and set again when it completes or fails, so a scroll cannot start
     * a second request while one is pending.
     */
    var canLoadMore = true
    /**
     * Holds the category's videos only after a load-all query; the search filter and the
     * cleared-search restore both read it.
     */
    var fullVideoList = ArrayList<YoutubeVideo>()
    /**
     * Set once a load-all query succeeds; after that, scrolling and typing request nothing more.
     */
    var downloadedAll = false;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_misheel_tube_video_list)
        (findViewById<Toolbar>(R.id.toolbarTubeListActivity)).setNavigationIcon(R.mipmap.previous);
        setSupportActionBar((findViewById<Toolbar>(R.id.toolbarTubeListActivity)))
        (findViewById<RecyclerView>(R.id.videoListRecyclerView)).layoutManager = LinearLayoutManager(this);
        // The adapter and the first page are only set up when the category extra is present;
        // without it the search box changes nothing.
        if(getIntent()?.extras != null && getIntent()?.extras!!.containsKey("SELECTED_CATEGORY")) {
            // as? gives null for an extra of another type; loadMoreVideos then returns at once
            // because there is no documentId.
            selectedCategory = getIntent().getSerializableExtra("SELECTED_CATEGORY") as? TubeCategoryItem;

            var endlessScrollList:EndlessScrollListener = object : EndlessScrollListener {
                override fun onLoadMore(position: Int): Boolean {
                    // Example: after a first page of 20, lastDocument is the 20th document, so
                    // reaching the end of the list asks for the 20 after it.
                    if (canLoadMore && !downloadedAll && lastDocument != null) {
                        (findViewById<RelativeLayout>(R.id.moreVideoProgress)).visibility = View.VISIBLE
                        loadMoreVideos(lastDocument, false)
                    }
                    return true;
                }
            };
            // An empty string is passed when the category or its ProfileUrl is null.
            listAdapter =  MisheelTubeVideoListAdapter(this,selectedCategory?.ProfileUrl ?: "",endlessScrollList);

            (findViewById<RecyclerView>(R.id.videoListRecyclerView)).adapter = listAdapter;
            loadMoreVideos(null);

        }
        (findViewById<EditText>(R.id.tubeList_searchbar)).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The adapter exists only when the category extra was present, so search does
                // nothing without it.
                if (!::listAdapter.isInitialized) return
                if(findViewById<EditText>(R.id.tubeList_searchbar).text.length == 0) {
                    (findViewById<ImageButton>(R.id.tubeList_DeleteButton)).visibility = View.GONE
                    // An emptied search box shows the stored full list again instead of querying.
                    listAdapter.setVideoList(fullVideoList);
                    listAdapter.notifyDataSetChanged();
                }else{
                    (findViewById<ImageButton>(R.id.tubeList_DeleteButton)).visibility = View.VISIBLE

                    if(fullVideoList.isNotEmpty()){
                        // contains here is case-sensitive, so typing "cat" does not match a title
                        // "Cat video".
                        var returnList = fullVideoList.filter { it.title.contains(findViewById<EditText>(R.id.tubeList_searchbar).text)  };
                        listAdapter.setVideoList(returnList);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (!::listAdapter.isInitialized) return
                // This runs before every edit. Until the load-all query succeeds, each keystroke
                // empties the shown list and asks for the whole category again.
                if(!downloadedAll) {

                    listAdapter.setVideoList(ArrayList<YoutubeVideo>());
                    (findViewById<ProgressBar>(R.id.videoListProgress)).visibility = View.VISIBLE;
                    loadMoreVideos(null, true);
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        (findViewById<ImageButton>(R.id.tubeList_DeleteButton)).setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View?) {
                // Clearing the text below fires afterTextChanged with empty text, which puts back
                // the full list shown from the top.
                findViewById<RecyclerView>(R.id.videoListRecyclerView).smoothScrollToPosition(0)
                (findViewById<EditText>(R.id.tubeList_searchbar)).setText("");

            }
        })

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Hides the keyboard after the back navigation has been handled.
        closeKeyboard();
    }
    fun loadMoreVideos(lastVideo:DocumentSnapshot?,loadAll:Boolean = false){

// Without a category id nothing is queried, and canLoadMore keeps its value.
var categoryId = selectedCategory?.documentId ?: return;
        var db = FirebaseFirestore.getInstance();
        // The settings are applied to the shared instance before every query.
        val settings = FirebaseFirestoreSettings.Builder().setTimestampsInSnapshotsEnabled(true).build()
        db.firestoreSettings = settings
        // showRecent true lists the newest dates first; otherwise the oldest come first.
        val orderType = if(selectedCategory?.showRecent == true)Query.Direction.DESCENDING else Query.Direction.ASCENDING;
        var query =        db.collection("Tube").document(categoryId).collection(
            "Videos").orderBy(
            "date",orderType).limit(
            20);
        // A cursor gives the 20 after it. No cursor with loadAll gives every document in the
        // category. Otherwise the first 20 are loaded.
        if(lastVideo != null) {
            query =        db.collection("Tube").document(categoryId).collection(
                "Videos").orderBy(
                "date",orderType).startAfter(
                lastVideo).limit(
                20);
        }else if(loadAll){
            query =        db.collection("Tube").document(categoryId).collection(
                "Videos").orderBy(
                "date",orderType)
        }
        canLoadMore = false
        query.
        get().
        addOnCompleteListener(object :OnCompleteListener<QuerySnapshot>{
            override fun onComplete(task: Task<QuerySnapshot>) {
                               (findViewById<ProgressBar>(R.id.videoListProgress)).visibility = View.GONE;
                        (findViewById<RelativeLayout>(R.id.moreVideoProgress)).visibility = View.GONE
                // Both progress indicators are hidden before success is checked, so they also
                // disappear on an unsuccessful result.
                if(task.isSuccessful){
                    var queryResult = task.result;

                    Log.d("tubeVideoListData",queryResult?.documents.toString())
                    var videoListResult = ArrayList<YoutubeVideo>();
                    if (queryResult != null) {
                    queryResult.documents.forEach {
                        var video = it.toObject(YoutubeVideo::class.java);
                        if (video != null) {
                            video.documentId = it.id
                            video.parentDocumentId = categoryId;
                            videoListResult.add(video);

                            // The cursor moves only past documents that convert, so the next page
                            // starts after the last one shown.
                            lastDocument = it
                        }
                    }

                                        runOnUiThread {
                        // Load-all replaces the list with the whole category, filtered by the
                        // current search text; a normal page is added to the end.
                        if (loadAll) {
                            fullVideoList = videoListResult;

                            var returnList =
                                fullVideoList.filter { it.title.contains(findViewById<EditText>(R.id.tubeList_searchbar).text) };
                            listAdapter.setVideoList(returnList);
                            listAdapter.notifyDataSetChanged();
                        } else
                            listAdapter.addVideos(videoListResult);
                    }
                    // An empty page stops further paging. For example, a category of exactly 40
                    // videos needs a third, empty request before paging stops.
                    if(videoListResult.size > 0)
                    canLoadMore = true
                    else canLoadMore = false
                    if(loadAll)
                        // From here on, the text watcher filters only the stored list in memory.
                        downloadedAll = true;
                    Log.d("tubeVideoListResult",videoListResult.size.toString())
                    }

                }
            }
        }).
        addOnFailureListener(object : OnFailureListener{
            override fun onFailure(exception: Exception) {
                // A failure allows paging again, so the next scroll retries from the same cursor.
                canLoadMore = true;
                                    (findViewById<ProgressBar>(R.id.videoListProgress)).visibility = View.GONE;
                    (findViewById<RelativeLayout>(R.id.moreVideoProgress)).visibility = View.GONE
            }
        });


    }
    override fun onSupportNavigateUp(): Boolean {
        closeKeyboard()
        // Up navigation closes this screen directly instead of going back through the stack.
        finish();
        return true
    }
    private fun closeKeyboard(){
        (findViewById<EditText>(R.id.tubeList_searchbar)).clearFocus()
        if (currentFocus != null) { //might be null if the calling activity has no current focus widget
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden through the window token of whichever view still holds focus.
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }

    }
}
