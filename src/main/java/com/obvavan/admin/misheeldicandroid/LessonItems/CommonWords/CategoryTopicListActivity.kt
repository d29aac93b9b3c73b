/*
 * Shows a searchable expandable list of topics, each holding word categories, parsed from a
 * "%"-separated text file. onCreate reads two version strings from shared preferences and, when
 * UpdateUtility.isUpdateAvailable reports an update, downloads the file from Firebase Storage into
 * the app files directory; otherwise, or when the download fails, it reads the copy already saved
 * there. Each load replaces topicsArray and builds a new ExpandableTopicsListAdapter over it.
 * Typing in the search bar updates keyword and calls filterTopicList, which expands the matching
 * groups and passes the keyword to the adapter. Tapping a category opens CategoryWordListActivity
 * with that category's code and name.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.firebase.storage.FirebaseStorage
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.UpdateUtility

import kotlinx.android.synthetic.main.activity_category_topic_list.*

import java.io.File

class CategoryTopicListActivity : AppCompatActivity() {
    internal var adapter: ExpandableListAdapter? = null
    internal var expandableListView: ExpandableListView? = null
    /**
     * Replaced with a new list on each load, never edited in place. filterTopicList treats its
     * indices as group positions, so it must be the same list the current adapter was built from.
     */
    internal var topicsArray: ArrayList<CommonTopic> = ArrayList()
    /**
     * Lowercased search text, or "" when the bar is empty; filterTopicList passes it to the
     * adapter as searchText.
     */
    var keyword:String = ""

    @SuppressLint("PrivateResource")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_topic_list)
        toolbarCategoryTopicList.setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(toolbarCategoryTopicList)

        expandableListView = findViewById<ExpandableListView>(R.id.expandableTopicListView)
        expandableListView?.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                val intent = Intent(this@CategoryTopicListActivity, CategoryWordListActivity::class.java)
                // adapter stays null until a load succeeds, so a null cast result just skips the
                // navigation.
                val topicsAdapter = adapter as? ExpandableTopicsListAdapter
                val item = topicsAdapter?.getChild(groupPosition,childPosition) as? CommonCategory
                if(item != null){
                    intent.putExtra("category",item.code)
                    intent.putExtra("title",item.name)
                    startActivity(intent)
                }

                // Returning false reports the click as not consumed, even after the activity has
                // been started.
                return false
            }
        })

        topic_searchbar.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(topic_searchbar.text.isEmpty()){
                    Log.d("searchTextChange","Empty")
                    keyword = ""
                    topicDeleteButton.visibility = View.GONE
                }else{
                    topicDeleteButton.visibility = View.VISIBLE
                    keyword = topic_searchbar.text.toString().toLowerCase()
                }
                // Called on every edit, including a cleared bar, which makes filterTopicList
                // collapse all groups.
                filterTopicList(topic_searchbar.text.toString().toLowerCase())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("beforeTextChanged","VISIBLE")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        topicDeleteButton.setOnClickListener {
            topic_searchbar.setText("")
        }

        // Retrieve server version from the Shared Preference and current version
        val sharedPref = getSharedPreferences("GlobalPreference",Context.MODE_PRIVATE)
        // Both default to "" when the key has never been written, such as on first launch.
        val currentVersion = sharedPref.getString("currentTopicVersion","")
        val serverVersion = sharedPref.getString("serverTopicVersion","")

        // Verify the current version and the server version
        val shouldUpdate = UpdateUtility.isUpdateAvailable(currentVersion,serverVersion)
        Log.d("currentTopicVersion",currentVersion)
        Log.d("serverTopicVersion",serverVersion)
        Log.d("shouldUpdate",shouldUpdate.toString())
        // Passing null makes retrieveTopicListFromStorage skip the download and use only the saved
        // file, even when a network is present.
        if(shouldUpdate){
            retrieveTopicListFromStorage(serverVersion)
        }else{
            retrieveTopicListFromStorage(null)
        }

        val noResultInfoTopicList = this.findViewById<TextView>(R.id.noResultInfoTopicList)
        // The same TextView later gets the no-result message when no saved file exists.
        noResultInfoTopicList.typeface = Typeface.createFromAsset(assets,"fonts/Noteworthy-Light.ttf")

        // Initialize Google Admob
        val adRequest = AdRequest.Builder().build()
        topicAdView.loadAd(adRequest)
    }


    override fun onBackPressed() {
        super.onBackPressed()
        this.closeKeyboard()
    }



    override fun onSupportNavigateUp(): Boolean {
        this.finish()
        return true
    }

    private fun  closeKeyboard()
    {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // Hide the keyboard.
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    // ***************************
    // Fetch data from the Firebase StorageReference
    // ***************************
    private fun retrieveTopicListFromStorage(serverVersion:String?){
        // Every branch below hides the bar again; on the download path this happens inside the
        // asynchronous success or failure listener.
        topicProgressBar.visibility = View.VISIBLE
        val firebaseStore = FirebaseStorage.getInstance()
        val storageRef = firebaseStore.reference
        val fileReference = storageRef.child("Lesson/CommonWords/categoryNames.txt")

        // Path to where I want to write the file to.
        val localPathFile = File(this.filesDir,"categoryNames.txt")

        // The download is attempted only when a network is present and a server version was passed
        // in.
        if(isOnline() && serverVersion != null){
            fileReference.getFile(localPathFile).addOnSuccessListener {
                // If the file exists, read the contents and save it to topicsArray
                if(localPathFile.exists()){
                    localPathFile.let { file ->
                        val content = file.readText()
                        if(content.isNotEmpty()){
                            topicsArray = parseLoadedSet(content)
                            Log.d("topicSize",topicsArray.count().toString())
                            Log.d("topicsList",topicsArray.toString())
                            // The new version is saved only after a non-empty download has been
                            // parsed. An empty file leaves the old version stored, so the next
                            // visit tries the download again.
                            getSharedPreferences("GlobalPreference",Context.MODE_PRIVATE).edit().putString("currentTopicVersion",serverVersion).apply()
                            if(expandableListView != null){
                                adapter = ExpandableTopicsListAdapter(this,topicsArray)
                                expandableListView!!.setAdapter(adapter)
                            }

                        }
                    }
                }
                topicProgressBar.visibility = View.GONE
            }.addOnFailureListener {
                Log.d("storage", "exception")
                if(localPathFile.exists()){
                    localPathFile.let { file ->
                        val fileContent = file.readText()

                        if (fileContent.isNotEmpty()){
                            topicsArray = parseLoadedSet(fileContent)
                            Log.d("topicSize",topicsArray.count().toString())
                            Log.d("topicsList",topicsArray.toString())

                            if(expandableListView != null){
                                adapter = ExpandableTopicsListAdapter(this,topicsArray)
                                expandableListView!!.setAdapter(adapter)
                            }
                        }
                    }
                }else{
                    // With no saved file at all, the list stays empty and the no-result view is
                    // shown instead.
                    topicsArray = ArrayList()
                    val noResultView = this.findViewById<RelativeLayout>(R.id.noResultTopicListView)
                    noResultView.visibility = View.VISIBLE
                    val noResultInfo = this.findViewById<TextView>(R.id.noResultInfoTopicList)
                    noResultInfo.text = "Интернэт холболтоо шалгаад\nдахин оролдоно уу!"
                }
                topicProgressBar.visibility = View.GONE
            }
        }else{
            // Runs synchronously on the main thread. It reads whatever file an earlier download
            // left behind.
            if(localPathFile.exists()){
                localPathFile.let { file ->
                    val fileContent = file.readText()
                    if (fileContent.isNotEmpty()){
                        topicsArray = parseLoadedSet(fileContent)
                        Log.d("topicSize",topicsArray.count().toString())
                        Log.d("topicsList",topicsArray.toString())
                        if(expandableListView != null){
                            Log.d("setAdapter","adapter")
                            adapter = ExpandableTopicsListAdapter(this,topicsArray)
                            expandableListView!!.setAdapter(adapter)
                        }

                    }
                }
            }else{
                topicsArray = ArrayList()
                val noResultView = this.findViewById<RelativeLayout>(R.id.noResultTopicListView)
                noResultView.visibility = View.VISIBLE
                val noResultInfo = this.findViewById<TextView>(R.id.noResultInfoTopicList)
                noResultInfo.text = "Интернэт холболтоо шалгаад\nдахин оролдоно уу!"
            }
            topicProgressBar.visibility = View.GONE
        }
    }


    // Split all the content by %
    private fun parseLoadedSet(stringData: String): ArrayList<CommonTopic>{
        // Example: "A@5\nCat@x\nDog@y%B@10\nEel@z" gives topic A with categories ("5","Cat","x")
        // and ("6","Dog","y"), then topic B with ("10","Eel","z").
        val topicBlocks = stringData.split("%")
        val topics = ArrayList<CommonTopic>()
        // Both are reset by the first line of each block, so numbering restarts at every topic's
        // own start number.
        var topicId = ""
        var categoryNumber = 0
        for(item in topicBlocks){
            // An empty block, such as the one after a trailing "%", is skipped.
            if(item.isBlank()) continue
            val categories = ArrayList<CommonCategory>()
            var categoryIndex = 0
            for(category in item.trim().split("\n")){
                if(categoryIndex == 0){
                    // The first line of each block is "topicId@startNumber"; a block without "@"
                    // there throws.
                    topicId = category.split("@")[0]
                    // Stored as one less than the start number because each category line
                    // increments before use. A non-numeric start number throws
                    // NumberFormatException.
                    categoryNumber = category.split("@")[1].toInt() - 1
                }else{
                    // Category numbers skip from 1128 straight to 1229
                    if(categoryNumber == 1128){
                        // Example: if the counter stands at 1128 (the previous category was 1128,
                        // or the block's start number was 1129), it becomes 1228 and then 1229
                        // after the increment.
                        categoryNumber = 1228
                    }
                    categoryNumber += 1
                    // Only the name is trimmed. Any text after a second "@" is dropped, and a line
                    // without "@" throws IndexOutOfBoundsException.
                    val categoryItem = CommonCategory(categoryNumber.toString(),category.split("@")[0].trim(),category.split("@")[1])
                    categories.add(categoryItem)
                }
                categoryIndex += 1
            }
            // A block containing only its header line still adds a topic, with an empty category
            // list.
            topics.add(CommonTopic(topicId,categories))
        }


        return topics
    }


    // Check if there is internet connection
    fun isOnline(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // True only when an active network exists and is connected or connecting; this says
        // nothing about whether Firebase is reachable.
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo.isConnectedOrConnecting
    }


    /**
     * index walks topicsArray in order and is used as the group position. This relies on the
     * adapter listing groups in the same order as topicsArray.
     */
    private fun filterTopicList(keyword:String){
        var index = 0
        var scrollIndex = index

        // With an empty keyword all groups collapse and scrollIndex stays 0, scrolling back to the
        // top.
        if(keyword.isEmpty()){
            for(topic in topicsArray){
                expandableListView?.collapseGroup(index)
                index += 1
            }
        }else{
            var scrollIndexFound = false
            for(topic in topicsArray){
                val filterCategories = topic.categories.map { item ->
                    item.name.toLowerCase()
                }.filter{ item ->
                    item.contains(keyword)
                }
                // Matches on a substring of any lowercased category name. For example, keyword
                // "ab" expands a topic containing "Abc" and collapses one holding only "xyz".
                if(filterCategories.firstOrNull() != null){
                    expandableListView?.expandGroup(index)
                    // Records only the first matching group. Every group before it was just
                    // collapsed, so its group index is also its position in the flat list used for
                    // scrolling.
                    if(!scrollIndexFound){
                        scrollIndex = index
                        scrollIndexFound = true
                    }
                    Log.d("expandGroup",index.toString())
                }else{
                    expandableListView?.collapseGroup(index)
                    Log.d("collapseGroup",index.toString())
                }
                index += 1
            }
        }

        val topicsAdapter = adapter as? ExpandableTopicsListAdapter
        // Uses the field rather than the parameter; the watcher sets both to the same lowercased
        // text.
        topicsAdapter?.searchText = this.keyword
        topicsAdapter?.notifyDataSetChanged()
        Log.d("scrollIndex",scrollIndex.toString())
        // When nothing matches, scrollIndex is still 0, so the list scrolls to the top.
        expandableListView?.smoothScrollToPositionFromTop(scrollIndex,0)

    }
}
