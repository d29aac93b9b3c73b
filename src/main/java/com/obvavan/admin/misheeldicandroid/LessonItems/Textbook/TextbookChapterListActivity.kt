/*
 * Shows one series' chapters in an expandable list and opens a tapped child row's link in
 * whichever app handles the URL. onCreate reads the chapter list, series index and title from the
 * launching intent's extras, then builds the adapter from them. The child-click listener is set
 * before the adapter exists, so it reads `adapter` only at tap time.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.inputmethod.InputMethodManager
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.obvavan.admin.misheeldicandroid.R

class TextbookChapterListActivity : AppCompatActivity() {

    /**
     * Stays null when the extras lack "CHAPTER_LIST" or its value is not a ChapterList; the list
     * then gets no adapter and shows nothing.
     */
    internal var chapterList: ChapterList? = null
    internal var expandableListView: ExpandableListView? = null
    internal var adapter: ExpandableListAdapter? = null
    /**
     * Falls back to 0 when "SERIES_INDEX" is absent.
     */
    internal var seriesIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_textbook_chapter_list)
        findViewById<Toolbar>(R.id.chapterListToolbar).setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(findViewById<Toolbar>(R.id.chapterListToolbar))

        val boldFont = Typeface.createFromAsset(assets, "fonts/Noteworthy-Bold.ttf")
        findViewById<TextView>(R.id.chapterListToolbarTitle).typeface = boldFont

        expandableListView = findViewById(R.id.expandableChapterListView)

        expandableListView?.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            val item = adapter?.let{ it as? ExpandableChapterListAdapter}?.let{it.getChild(groupPosition, childPosition)}?.let{ it as? ContentList}
            item?.let {
                // Child rows: 0 = textbook, 1 = workbook, 2 = video
                val uri =
                        when (childPosition) {
                            0 -> item.textbook?.bookUrl
                            1 -> item.workbook?.bookUrl
                            2 -> item.video?.bookUrl
                            else -> null
                        } ?: ""
                // A null book, a null URL or a child position above 2 all become "" and are
                // skipped here.
                if (uri != "") {
                    // startActivity throws when no installed app can open the URI; the catch logs
                    // it, and such a tap opens nothing.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            // Returning false reports the click as not consumed.
            false
        }

        // The index and title are read only when the chapter list key is present; otherwise the
        // title keeps the layout's text.
        if (intent.extras != null  && intent.extras.containsKey("CHAPTER_LIST")) {
            chapterList = intent.getSerializableExtra("CHAPTER_LIST") as? ChapterList
            seriesIndex = intent.getIntExtra("SERIES_INDEX", 0)
            findViewById<TextView>(R.id.chapterListToolbarTitle).text = intent.getStringExtra("SERIES_TITLE")
        }
        chapterList?.let {
            adapter = ExpandableChapterListAdapter(this, it, seriesIndex)
            expandableListView!!.setAdapter(adapter)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed(), which may already be finishing the activity.
        closeKeyboard()
    }

    /**
     * The toolbar's navigation icon ends the activity here without calling closeKeyboard.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun closeKeyboard() {
        if (currentFocus != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    fun isOnline(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network, and otherwise follows
        // isConnectedOrConnecting.
        return if (cm.activeNetworkInfo != null && cm.activeNetworkInfo.isConnectedOrConnecting) true else false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_nobutton, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }
}
