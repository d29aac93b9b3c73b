/*
 * Shows textbook groups and their book series in an expandable list, with a search box that
 * expands the groups holding matching titles. onCreate wires the child-click, search and
 * clear-button handlers, then reads two version strings from the "GlobalPreference" shared
 * preferences to decide whether retrieveBookListFromStorage should download a fresh JSON book list
 * from Firebase Storage or reuse the copy cached in filesDir. Each successful load replaces
 * booksArray and builds a new CustomExpandableListAdapter. filterTextbookList treats each index of
 * booksArray as a group position, so the two must stay in the same order.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.common.reflect.TypeToken
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent
import com.obvavan.admin.misheeldicandroid.LessonItems.ExpandableList.CustomExpandableListAdapter
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.UpdateUtility

import kotlinx.android.synthetic.main.activity_textbook_list.*

import java.io.File

class TextbookListActivity : AppCompatActivity() {
    internal var expandableListView: ExpandableListView? = null
    internal var adapter: ExpandableListAdapter? = null
    /**
     * Replaced as a whole on every load, never edited in place; group positions in the list view
     * follow its order.
     */
    internal var booksArray = arrayListOf<Textbook>()
    /**
     * Lowercased search text, or "" when the box is empty; filterTextbookList hands it to the
     * adapter as searchText.
     */
    var keyword: String = ""

    fun getData(): ArrayList<List<Textbook>> {
        return arrayListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_textbook_list)

        toolbarTextbookList.setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(toolbarTextbookList)
        expandableListView = findViewById(R.id.expandableListView)

        // when a child is clicked -> open its chapter list or its book url
        expandableListView?.setOnChildClickListener { parent, view, groupPosition, childPosition, id ->
            // get the clicked group and child
            val clickResult = (adapter as? CustomExpandableListAdapter)?.getGroup(groupPosition) as? Textbook
            // Both casts are safe casts, so if the adapter is missing or an item has another type
            // the result is null and the click does nothing.
            val childResult = (adapter as? CustomExpandableListAdapter)?.getChild(groupPosition, childPosition) as? BookSeries
            Log.d("clickResult", childResult?.toString())

            if (childResult != null) {
                // Only a group whose title equals this exact string opens a chapter list screen;
                // children of every other group open their bookUrl in an external viewer.
                if (clickResult?.title == "몽골인을 위한 종합 한국어") {
                    val chapterList = childResult.chapterList
                    if (chapterList != null) {
                        val intent = Intent(this@TextbookListActivity, TextbookChapterListActivity::class.java)
                        intent.putExtra("CHAPTER_LIST", chapterList)
                        intent.putExtra("SERIES_TITLE", childResult.title)
                        // The child's position inside its group, not a position in the whole list.
                        intent.putExtra("SERIES_INDEX", childPosition)
                        startActivity(intent)
                    }
                } else {
                    val url = childResult.bookUrl
                    // The analytics event is sent before the intent is tried, so it is counted
                    // even when opening the URL fails.
                    FirebaseEvent(this@TextbookListActivity).sendFirebaseEvent("Lesson_books_reading_click")
                    // open the clicked book url
                    try {
                        // Errors here, such as a null url or no app able to handle the URI, are
                        // caught below and only printed.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Returning false leaves the click unconsumed, so the list view's default child-click
            // handling still runs.
            return@setOnChildClickListener false
        }

        // set onTextChangedListener to searchBar.
        textbook_searchbar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("beforeTextChanged", "VISIBLE")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // when text erased
                if (textbook_searchbar.text.length == 0) {
                    Log.d("searchTextChange", "Empty")
                    keyword = ""
                    textbookDeleteButton.visibility = View.GONE
                }else{
                    textbookDeleteButton.visibility = View.VISIBLE
                    keyword = textbook_searchbar.text.toString().toLowerCase()
                }
                // Lowercased the same way as keyword, so the filter parameter and keyword carry
                // the same text.
                filterTextbookList(textbook_searchbar.text.toString().toLowerCase())
            }
        })

        textbookDeleteButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Setting empty text fires afterTextChanged, which does the reset and collapse;
                // nothing else is needed here.
                textbook_searchbar.setText("")
            }
        })

        // get sharedPreference with TextbookVersion
        var sharedPreferences = getSharedPreferences("GlobalPreference", AppCompatActivity.MODE_PRIVATE)
        var currentTextbookVersion = sharedPreferences.getString("currentTextbookVersion", "")!!
        val serverTextbookVersion = sharedPreferences.getString("serverTextbookVersion", "")!!
        val shouldUpdate = UpdateUtility.isUpdateAvailable(currentTextbookVersion, serverTextbookVersion)

        Log.d("currentTextbookVersion", currentTextbookVersion.toString())
        Log.d("serverTextbookVersion", serverTextbookVersion.toString())
        Log.d("shouldUpdate", shouldUpdate.toString())

        // A null version tells retrieveBookListFromStorage to use only the cached file, even when
        // the device is online.
        if (shouldUpdate) {
            // get book list ~ now with version data & update shared_preference
            this.retrieveBookListFromStorage(serverTextbookVersion)
        } else {
            // get book list ~ now
            this.retrieveBookListFromStorage(null)
        }

        // The font is applied only to the no-result message.
        val typefaceTextbook: Typeface = Typeface.createFromAsset(this.assets, "fonts/Noteworthy-Light.ttf")
        noResultInfoTextbook.typeface = typefaceTextbook

        // ads
        val textbookAdRequest = AdRequest.Builder().build()
        textbookAdView.loadAd(textbookAdRequest)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeKeyboard()
    }

    override fun onSupportNavigateUp(): Boolean {
        closeKeyboard()
        finish()
        return true
    }

    private fun closeKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * With serverVersion null or no connection, only bookList.txt in filesDir is read; otherwise
     * the storage object is downloaded over that same file, and the new version is stored only
     * after a non-empty download has been parsed. For example, current "" and server "3" with
     * UpdateUtility reporting an update: the download runs and then currentTextbookVersion becomes
     * "3".
     */
    private fun retrieveBookListFromStorage(serverVersion: String?) {
        bookProgressBar.visibility = View.VISIBLE
        val firebaseStorage = FirebaseStorage.getInstance()
        val storageReference = firebaseStorage.reference
        val newBookListRef = storageReference.child("Lesson/Books/newBookList.txt")
        val localFile = File(filesDir, "bookList.txt")
        // Check internet connection
        if (!isOnline() || serverVersion == null) {
            // A cached but empty file leaves booksArray and the adapter unchanged and shows no
            // message; only a missing file shows the connection hint.
            if (localFile.exists()) {
                val existingBookList = localFile.readText()
                if (existingBookList.isNotEmpty()) {
                    booksArray = Gson().fromJson(existingBookList, object: TypeToken<ArrayList<Textbook>>() {}.type)
                    if (expandableListView != null) {
                        // A new adapter is built on every load instead of updating the old one, so
                        // any expanded state and search filter are lost.
                        adapter = CustomExpandableListAdapter(this, booksArray)
                        expandableListView!!.setAdapter(adapter)
                    }
                }
            } else {
                // no local book list yet, remind to check the internet connection
                booksArray = arrayListOf()
                noResultTextbookView.visibility = View.VISIBLE
                noResultInfoTextbook.text = "Та Интернэт холболтоо шалгаад\nдахин оролдоно уу!"
            }
            // 진행바 종료
            bookProgressBar.visibility = View.GONE
            return
        }
        // getFile writes straight into localFile, so a finished download replaces the cached list
        // that later offline launches read.
        newBookListRef.getFile(localFile)
            .addOnSuccessListener {
                // Parsing booklist
                if (localFile.exists()) {
                    val bookListTxt = localFile.readText()
                    if (bookListTxt.isNotEmpty()) {
                        val bookResult: ArrayList<Textbook> = Gson().fromJson(bookListTxt, object: TypeToken<ArrayList<Textbook>>() {}.type)
                        Log.d("bookResult", bookResult.size.toString())
                        Log.d("bookResult2", bookResult.toString())
                        // update new Version
                        val sharedPreferences = getSharedPreferences("GlobalPreference", AppCompatActivity.MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        // Saved only on this path, so a failed or empty download keeps the old
                        // version and tries again on the next launch.
                        editor.putString("currentTextbookVersion", serverVersion).apply()

                        booksArray = bookResult

                        if (expandableListView != null) {
                            adapter = CustomExpandableListAdapter(this, booksArray)
                            expandableListView!!.setAdapter(adapter)
                        }
                    }
                }
                // 진행바 종료
                bookProgressBar.visibility = View.GONE
            }
            .addOnFailureListener {
                Log.d("storage", "exception")
                // Falls back to whatever bookList.txt holds, exactly like the offline path; a
                // missing file shows the connection hint.
                if (localFile.exists()) {
                    val bookListTxt = localFile.readText()
                    if (bookListTxt.isNotEmpty()) {
                        val bookResult: ArrayList<Textbook> = Gson().fromJson(bookListTxt, object: TypeToken<ArrayList<Textbook>>() {}.type)
                        booksArray = bookResult
                        if (expandableListView != null) {
                            adapter = CustomExpandableListAdapter(this, booksArray)
                            expandableListView!!.setAdapter(adapter)
                        }
                    }
                } else {
                    // no local book list yet, remind to check the internet connection
                    booksArray = arrayListOf()
                    noResultTextbookView.visibility = View.VISIBLE
                    noResultInfoTextbook.text = "Та Интернэт холболтоо шалгаад\nдахин оролдоно уу!"
                }
                // 진행바 종료
                bookProgressBar.visibility = View.GONE
            }
    }

    /**
     * True when the active network is connected or connecting; false when there is no active
     * network.
     */
    fun isOnline(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo.isConnectedOrConnecting) {
            return true
        }
        return false
    }

    private fun filterTextbookList(searchText: String) {
        var index: Int = 0
        // position of the first matched group to scroll to
        var scrollPosition = 0
        // Empty text collapses group positions 0 up to booksArray.size - 1; the loop variable is
        // unused and only index counts.
        if (searchText.isEmpty()) {
            //Check Groups
            for(i in booksArray) {
                expandableListView?.collapseGroup(index)
                index++
            }
            expandableListView?.smoothScrollByOffset(0)
        } else {
            var isFirst = false
            index = 0
            // selected Groups will be open!
            for (textbook in booksArray) {
                val textbooks = textbook.books
                val matchedBooks = arrayListOf<BookSeries>()
                for (book in textbooks) {
                    val bookTitle = book.title.toLowerCase()
                    if (bookTitle.contains(searchText)) {
                        matchedBooks.add(book)
                    }
                }

                // matchedBooks is only tested for emptiness; the matches themselves are not kept.
                if (matchedBooks.firstOrNull() != null) {
                    if (!isFirst) {
                        expandableListView?.expandGroup(index)
                        scrollPosition = index
                        isFirst = true
                    } else {
                        expandableListView?.expandGroup(index)
                    }
                    Log.d("expandGroup", index.toString())
                } else {
                    expandableListView?.collapseGroup(index)
                    Log.d("collapseGroup", index.toString())
                }
                // Advanced for every group, matched or not, so index always equals the group's
                // position.
                ++index
            }
        }

        // Set filter text information to adapter.
        (adapter as? CustomExpandableListAdapter)?.searchText = keyword
        (adapter as? CustomExpandableListAdapter)?.notifyDataSetChanged()
        // scrollPosition is a group index used as a flat row position. The two agree because every
        // group before the first match is collapsed and takes one row. With no search text the
        // value is 0, which scrolls to the top.
        expandableListView?.smoothScrollToPositionFromTop(scrollPosition, 0)
    }
}
