/*
 * Hosts a list fragment under a styled toolbar and lets the user pick a word level from the
 * options menu. onCreate reuses the fragment the framework restored, or else creates one, and
 * keeps it in fragmentInstance. A menu choice maps to an index from 0 to 4. That index and a
 * result listener go to the fragment, which is then asked for top words. On success the header
 * shows the level title, and on failure a toast appears.
 */
package com.obvavan.admin.misheeldicandroid.newSource.SearchHistoryList

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.newSource.commons.NetworkResultListener
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast

class TodayTopWordsActivity : AppCompatActivity() {
    /**
     * Null until onCreate runs; every later use goes through ?. so a level choice made without a
     * fragment does nothing.
     */
    var fragmentInstance : TutorThanksMessageListFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_today_top_words)
        val mToolbar = findViewById<Toolbar>(R.id.topWordsToolbar)
        mToolbar.setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(mToolbar)
        val fontFace = Typeface.createFromAsset(assets, "fonts/Noteworthy-Bold.ttf")
        val mTitle = findViewById<TextView>(R.id.topWordsToolbarTitle)
        mTitle.typeface = fontFace
        // On recreation the framework restores the fragment already in the container, so that one
        // is kept and replacing it again is skipped.
        fragmentInstance = fragmentManager.findFragmentById(R.id.top_words_root_container) as TutorThanksMessageListFragment?
                ?: TutorThanksMessageListFragment.getInstance(2,false)
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.top_words_root_container, fragmentInstance).commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Up closes this activity rather than navigating to a parent; returning true marks the event
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_top_words, menu)
        val dropdownMenuIcon = menu.getItem(0).icon
        // mutate gives this icon its own state so the gray filter does not spread to other users
        // of the same drawable.
        dropdownMenuIcon.mutate()
        dropdownMenuIcon.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)
        return true
    }

    /**
     * A null item or an id outside the five level entries falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let { mItem ->
            when(mItem.itemId){
                R.id.subAction_anhan ->{
                    selectTopWordsLevel(0)
                    return true
                }
                R.id.subAction_dund ->{
                    selectTopWordsLevel(1)
                    return true
                }
                R.id.subAction_deed ->{
                    selectTopWordsLevel(2)
                    return true
                }
                R.id.subAction_no_level ->{
                    selectTopWordsLevel(3)
                    return true
                }
                R.id.subAction_bugd ->{
                    selectTopWordsLevel(4)
                    return true
                }
                else -> {}
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Index and listener are set before getTopWords, and each call replaces the previous listener.
     * The header changes only in networkSuccess, so a failed request keeps the old title and shows
     * a toast.
     */
    fun selectTopWordsLevel(selected : Int){
        fragmentInstance?.selecteLevelIndex = selected
        fragmentInstance?.setNetworkResultListener(object : NetworkResultListener{
            override fun networkSuccess() {
                // Indices 0 to 3 have their own titles; 4, sent by subAction_bugd, falls to the
                // else branch.
                val mLevelTitle = when(selected){
                    0 -> "Анхан шат"
                    1 -> "Дунд шат"
                    2 -> "Гүнзгий шат"
                    3 -> "Түвшингүй"
                    else -> "Бүх шат"
                }
                findViewById<TextView>(R.id.top_words_header_level).text = mLevelTitle
            }

            override fun networkFail() {
                OnuiiToast.makeOnuiiText(this@TodayTopWordsActivity,"Алдаа гарлаа! Дахин оролдоно уу!",Toast.LENGTH_SHORT).show()
            }
        })
        fragmentInstance?.getTopWords()
    }
}
