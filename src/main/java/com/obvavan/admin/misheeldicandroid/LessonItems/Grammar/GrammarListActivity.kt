/*
 * Shows a lesson grammar list that is read from a JSON file, then split by level, searched, and
 * studied as flashcards. The JSON is downloaded from Firebase Storage into filesDir only when a
 * newer server version is recorded and a network is present; otherwise the saved copy is parsed.
 * sortGrammarList fills the three level lists and the combined list. Then filterArrayByLevel or
 * filterArrayBySearch sets headerCount on the shared Grammar objects and installs a fresh
 * GrammarListAdapter. The study action reads the same arrays, plus selectedFilter, keyword and the
 * adapter's selection, to build flashcards.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Grammar

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.common.reflect.TypeToken
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.Flashcard
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.FlashcardsActivity
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.UpdateUtility
import com.obvavan.admin.misheeldicandroid.newSource.SearchWordActivity
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast
import kotlinx.android.synthetic.main.activity_grammar_list.*
import java.io.File

class GrammarListActivity : AppCompatActivity() {
    /**
     * Mirrors the check icon state and the adapter's checkbox mode. Every call to
     * filterArrayByLevel turns it back off.
     */
    var isWordSelectionOn = false
    var grammarAdapter: GrammarListAdapter? = null

    /**
     * Combined list in level order: anhan, then dund, then deed, each sorted by order. It holds
     * the same Grammar objects as the three level lists, so a headerCount set through one list
     * shows in all of them.
     */
    var grammarArray: ArrayList<Grammar> = arrayListOf()
    /**
     * Rebuilt on each search keystroke from the three level lists, and read by the study action
     * while keyword is non-empty.
     */
    var filteredArray: ArrayList<Grammar> = arrayListOf()
    /**
     * Items whose level is exactly "anhan", sorted by order. dundArray and deedArray below are
     * built the same way for their own levels.
     */
    var anhanArray: List<Grammar> = arrayListOf()
    var dundArray: List<Grammar> = arrayListOf()
    var deedArray: List<Grammar> = arrayListOf()

    /**
     * Holds one of "anhan", "dund", "deed" or "bugd". It picks which list the study action turns
     * into flashcards when no search or selection is active.
     */
    var selectedFilter: String = "bugd"
    /**
     * Copy of the search box text; an empty value means no search is active.
     */
    var keyword: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grammar_list)

        toolbarGrammar.setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(toolbarGrammar)

        // Default зурвас
        this.noResultInfoGrammar.text = "Илэрц олдсонгүй! \uD83D\uDE2D\uD83D\uDE25\uD83D\uDE2B \nҮндсэн толийн дүрэм хэсгээс хайж үзнэ үү!"

        // Clearing the box always returns to the all-levels list, and selectedFilter to "bugd". Any
        // non-empty text searches across all three levels, whatever selectedFilter holds.
        grammar_searchbar.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (grammar_searchbar.text.isEmpty()) {
                    Log.d("searchTextChange","Empty")
                    keyword = ""
                    deleteButton.visibility = View.GONE
                    filterArrayByLevel("bugd")
                } else {
                    deleteButton.visibility = View.VISIBLE
                    keyword = grammar_searchbar.text.toString()
                    filterArrayBySearch(grammar_searchbar.text.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Runs before every edit. The final visibility is set later, by onTextChanged for
                // an empty box or by the filter call in afterTextChanged.
                noResultGrammarView.visibility = View.VISIBLE
                Log.d("beforeTextChanged","VISIBLE")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Hides the no-result panel as soon as the box becomes empty. Clearing the search
                // then never flashes the message before the full list is rebuilt.
                if (s != null && s.isEmpty()) {
                    noResultGrammarView.visibility = View.GONE
                }
            }
        })

        deleteButton.setOnClickListener {
            grammar_searchbar.setText("")
        }

        // Hands the current search text, which may be empty, to the main dictionary search as the
        // "defaultGrammar" extra.
        searchInMisheelDic.setOnClickListener {
            val keyword = grammar_searchbar.text.toString()
            val i = Intent(this, SearchWordActivity::class.java)
            i.putExtra("defaultGrammar",keyword)
            startActivity(i)
        }


        // ReloadGrammarList from Server
        val sharedPreferences = getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE)
        val currentGrammarVersion = sharedPreferences.getString("currentGrammarVersion", "")
        val serverGrammarVersion = sharedPreferences.getString("serverGrammarVersion", "")
        val shouldUpdate = UpdateUtility.isUpdateAvailable(currentGrammarVersion,serverGrammarVersion)

        Log.d("currentGrammarVersion", currentGrammarVersion.toString())
        Log.d("serverGrammarVersion", serverGrammarVersion.toString())
        Log.d("shouldUpdate", shouldUpdate.toString())

        // A server copy is downloaded only when UpdateUtility reports a newer version. Passing
        // null forces the local-file branch even when online.
        if (shouldUpdate) {
            retrieveGrammarListFromStorage(serverGrammarVersion)
        } else {
            retrieveGrammarListFromStorage(null)
        }

        noResultInfoGrammar.typeface = Typeface.createFromAsset(assets,"fonts/Noteworthy-Light.ttf")

        val adRequest = AdRequest.Builder().build()
        grammarAdView.loadAd(adRequest)

    }

    override fun onStart() {
        super.onStart()
        closeKeyboard()
    }

    override fun onBackPressed() {
        Log.d("CDA", "onBackPressed Called")
        closeKeyboard()
        this.finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        closeKeyboard()
        this.finish()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_grammar, menu)

        // Set menu color
        val item0 = menu.getItem(0)
        val drawable0 = item0.icon
        // mutate gives this icon its own drawable state, so the gray tint does not spread to other
        // users of the same resource. getItem(0..2) requires menu_grammar to keep at least three
        // top-level items.
        drawable0.mutate()
        drawable0.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)

        val item1 = menu.getItem(1)
        val drawable1 = item1.icon
        drawable1.mutate()
        drawable1.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)

        val item2 = menu.getItem(2)
        val drawable2 = item2.icon
        drawable2.mutate()
        drawable2.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Item 0 is treated as the selection toggle, so the selection action must stay first in
        // menu_grammar.
        val menuItem: MenuItem? = menu?.getItem(0)
        if (isWordSelectionOn) {
            menuItem?.setIcon(R.drawable.baseline_check_circle_black_24)
        } else {
            menuItem?.setIcon(R.drawable.baseline_check_circle_outline_black_24)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_filter -> {
                return true
            }
            R.id.action_selection -> {
                // Toggling only changes the adapter's checkbox mode. Unlike the other branches,
                // this one does not return, so it falls through to super.onOptionsItemSelected.
                isWordSelectionOn = !isWordSelectionOn
                if (isWordSelectionOn) {
                    item?.setIcon(R.drawable.baseline_check_circle_black_24)
                } else {
                    item?.setIcon(R.drawable.baseline_check_circle_outline_black_24)
                }

                grammarAdapter?.setCheckbox(isWordSelectionOn)
            }
            R.id.action_study -> {
                val i = Intent(this, FlashcardsActivity::class.java)
                var fList: ArrayList<Flashcard> = arrayListOf()
                var title = ""
                var index = 0

                // Sonsogodson
                if (isWordSelectionOn) {
                    // Selection mode takes precedence over search and level. A missing adapter
                    // gives an empty deck.
                    val list = grammarAdapter?.selectedGrammarList ?: arrayListOf()
                    for (grammar in list) {
                        fList.add(Flashcard(index, grammar.name, grammar.description, "", false))
                        index++
                    }
                    title = "Сонгосон"
                } else if (keyword != "") {
                    for (grammar in filteredArray) {
                        fList.add(Flashcard(index, grammar.name, grammar.description, "", false))
                        index++
                    }
                    title = "Бүх шат"
                } else {
                    // With no search and no selection, the deck is the list for the level last
                    // shown. For example, "dund" with 12 items gives flashcards indexed 0 to 11
                    // and the title "Дунд шат - 12 дүрэм".
                    when (selectedFilter) {
                        "anhan" -> {
                            for (grammar in anhanArray) {
                                fList.add(Flashcard(index, grammar.name, grammar.description, "", false))
                                index++
                            }
                            title = "Анхан шат"
                        }
                        "dund" -> {
                            for (grammar in dundArray) {
                                fList.add(Flashcard(index, grammar.name, grammar.description, "", false))
                                index++
                            }
                            title = "Дунд шат"
                        }
                        "deed" -> {
                            for (grammar in deedArray) {
                                fList.add(Flashcard(index, grammar.name, grammar.description, "", false))
                                index++
                            }
                            title = "Гүнзгий шат"
                        }
                        "bugd" -> {
                            for (grammar in grammarArray) {
                                fList.add(Flashcard(index, grammar.name, grammar.description, "", false))
                                index++
                            }
                            title = "Бүх шат"
                        }
                    }
                }



                var bundle = Bundle()
                bundle.putSerializable("objects", fList)
                // The count in the title is the deck size, so an empty selection gives "Сонгосон -
                // 0 дүрэм".
                bundle.putString("title", "$title - ${fList.size} дүрэм")
                i.putExtra("Data", bundle)
                startActivity(i)
                return true
            }
            R.id.subAction_anhan -> {
                selectedFilter = "anhan"
                keyword = ""
                // Clearing the box fires the watcher, which shows all levels and sets
                // selectedFilter to "bugd". The filterArrayByLevel call that follows must come
                // last so the chosen level wins. The same order holds in the dund, deed and bugd
                // branches.
                grammar_searchbar.setText("")
                filterArrayByLevel("anhan")
                return true
            }
            R.id.subAction_dund -> {
                selectedFilter = "dund"
                keyword = ""
                grammar_searchbar.setText("")
                filterArrayByLevel("dund")
                return true
            }
            R.id.subAction_deed -> {
                selectedFilter = "deed"
                keyword = ""
                grammar_searchbar.setText("")
                filterArrayByLevel("deed")
                return true
            }
            R.id.subAction_bugd -> {
                selectedFilter = "bugd"
                keyword = ""
                grammar_searchbar.setText("")
                filterArrayByLevel("bugd")
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called at the end of every filterArrayByLevel. invalidateOptionsMenu makes
     * onPrepareOptionsMenu redraw item 0 with the outline icon.
     */
    private fun deactiveateSelectionButton() {
        // Deactivate selection mode
        isWordSelectionOn = false
        grammarAdapter?.setCheckbox(isWordSelectionOn)
        invalidateOptionsMenu()
    }

    private fun closeKeyboard() {
        // Hide keyboard
        this.currentFocus?.let { view ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Three outcomes: a successful download is parsed and recorded as the current version; a
     * failed download falls back to the existing local file; with no network or no newer version,
     * only the local file is used. If no local file exists, the list stays empty and a connection
     * message is shown.
     */
    private fun retrieveGrammarListFromStorage(serverVersion: String?) {
        progressBar.visibility = View.VISIBLE
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        val grammarListRef = storageRef.child("Lesson/Grammar/grammarList.txt")
        val localFile = File(filesDir,"grammarList.txt")

        // The download overwrites filesDir/grammarList.txt, so the next offline launch reads this
        // copy.
        if (isOnline() && serverVersion != null) { //connected to a network
            grammarListRef.getFile(localFile).addOnSuccessListener {
                Log.d("retrieveFrom","server")
                if (localFile.exists()) {
                    val serverJson = localFile.readText()
                    if (serverJson.isNotEmpty()) {
                        // Update local version before save
                        val sharedPref = this.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE)
                        // The new version is stored only when the downloaded file is non-empty. An
                        // empty download leaves the old version, so the next launch tries again.
                        sharedPref.edit().putString("currentGrammarVersion",serverVersion).apply()

                        val gson = Gson()
                        val listType = object : TypeToken<ArrayList<Grammar>>(){}.type
                        val gList = gson.fromJson<ArrayList<Grammar>>(serverJson, listType)
                        sortGrammarList(gList)
                    }
                }

                progressBar.visibility = View.GONE
            }.addOnFailureListener {
                // On failure the local file may still hold an earlier successful download, and it
                // is parsed instead.
                Log.d("storage","exception")
                if (localFile.exists()) {
                    val localJson = localFile.readText()
                    if (localJson.isNotEmpty()) {
                        val gson = Gson()
                        val listType = object : TypeToken<ArrayList<Grammar>>() {}.type
                        val gList = gson.fromJson<ArrayList<Grammar>>(localJson, listType)
                        sortGrammarList(gList)
                    }
                } else {
                    grammarArray = arrayListOf()
                    noResultGrammarView.visibility = View.VISIBLE
                    noResultInfoGrammar.text = "Та Интернэт холболтоо шалгаад\nдахин оролдоно уу!"
                }
                progressBar.visibility = View.GONE
            }
        } else {
            if (localFile.exists()) {
                // Offline and retrieving from local
                Log.d("retrieveFrom","local")
                val localJson = localFile.readText()
                if (localJson.isNotEmpty()) {
                    val gson = Gson()
                    // Only this offline parse is guarded. Malformed JSON shows a toast and leaves
                    // the lists empty.
                    try {
                        val listType = object : TypeToken<ArrayList<Grammar>>() {}.type
                        val gList = gson.fromJson<ArrayList<Grammar>>(localJson, listType)
                        sortGrammarList(gList)
                    } catch (e: Exception) {
                        OnuiiToast.makeOnuiiText(
                            applicationContext,
                            "Алдаа гарлаа, гараад дахин оролдоно уу!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } else {
                grammarArray = arrayListOf()
                noResultGrammarView.visibility = View.VISIBLE
                noResultInfoGrammar.text = "Та Интернэт холболтоо шалгаад\nдахин оролдоно уу!"
            }
            progressBar.visibility = View.GONE
        }
    }

    /**
     * All three level lists are built by exact string match on level, so items with any other
     * level value appear nowhere. The headerCount values set here are reset and set again by the
     * final filterArrayByLevel("bugd").
     */
    private fun sortGrammarList(grammarList: ArrayList<Grammar>) {
        anhanArray = grammarList.filter { it.level == "anhan" }.sortedBy { it.order }
        dundArray = grammarList.filter { it.level == "dund" }.sortedBy { it.order }
        deedArray = grammarList.filter { it.level == "deed" }.sortedBy { it.order }


        val sortedanhanArray = grammarList.filter { it.level == "anhan" }.sortedBy{ it.order }
        if (sortedanhanArray.isNotEmpty()) {
            sortedanhanArray[0].headerCount = sortedanhanArray.size
        }
        val sorteddundArray = grammarList.filter { it.level == "dund" }.sortedBy{ it.order }
        if (sorteddundArray.isNotEmpty()) {
            sorteddundArray[0].headerCount = sorteddundArray.size
        }
        val sorteddeedArray = grammarList.filter { it.level == "deed" }.sortedBy{ it.order }
        if (sorteddeedArray.isNotEmpty()) {
            sorteddeedArray[0].headerCount = sorteddeedArray.size
        }

        // addAll appends to whatever grammarArray already holds.
        grammarArray.addAll(sortedanhanArray)
        grammarArray.addAll(sorteddundArray)
        grammarArray.addAll(sorteddeedArray)

        filterArrayByLevel("bugd")
    }

    /**
     * Matching uses String.contains, which is case-sensitive, on both name and description. For
     * example, "ын" matches any item whose name or description contains that exact substring. Each
     * level's matches keep their order, and the first match in a level gets headerCount equal to
     * that level's match count.
     */
    private fun filterArrayBySearch(searchData: String) {
        Log.d("searchText",searchData)
        filteredArray.clear()

        // The level lists share Grammar objects with the filtered lists, so clearing a level's
        // counts also clears headers left over from the previous display.
        val filteredanhanArray = anhanArray.filter { it.name.contains(searchData) || it.description.contains(searchData) }.sortedBy { it.order }
        resetHeaderCount(anhanArray)

        val filtereddundArray = dundArray.filter { it.name.contains(searchData) || it.description.contains(searchData) }.sortedBy { it.order }
        resetHeaderCount(dundArray)

        val filtereddeedArray = deedArray.filter { it.name.contains(searchData) || it.description.contains(searchData) }.sortedBy { it.order }
        resetHeaderCount(filtereddeedArray)

        Log.d("anhan size", filteredanhanArray.size.toString())
        Log.d("dund size", filtereddundArray.size.toString())
        Log.d("deed size", filtereddeedArray.size.toString())

        Log.d("anhanArray header", anhanArray.map { it.headerCount }.toString())
        Log.d("dundArray header", dundArray.map { it.headerCount }.toString())
        Log.d("deedArray header", deedArray.map { it.headerCount }.toString())

        // For example, 3 anhan matches give the first one headerCount 3, and the other two keep
        // the 0 set by the reset.
        if (filteredanhanArray.isNotEmpty()) {
            filteredanhanArray[0].headerCount = filteredanhanArray.size
        }
        if (filtereddundArray.isNotEmpty()) {
            filtereddundArray[0].headerCount = filtereddundArray.size
        }
        if (filtereddeedArray.isNotEmpty()) {
            filtereddeedArray[0].headerCount = filtereddeedArray.size
        }

        filteredArray.addAll(filteredanhanArray)
        filteredArray.addAll(filtereddundArray)
        filteredArray.addAll(filtereddeedArray)

        // Passing "search" installs the filtered list with keyword and leaves selectedFilter
        // unchanged, so the study action can return to the last level once the search is cleared.
        filterArrayByLevel("search")
    }

    /**
     * Needed because headerCount lives on shared objects. A header count left from another view
     * would otherwise show on the wrong row.
     */
    private fun resetHeaderCount(sList: List<Grammar>) {
        for (grammar in sList) {
            grammar.headerCount = 0
        }
    }

    /*
    "anhan" "dund" "deed" "search"
     */
    private fun filterArrayByLevel(levelData: String) {
        // The study action follows the level shown, also when clearing the search shows all levels.
        if (levelData != "search") selectedFilter = levelData
        // Each level branch clears the level's counts and marks its first item with the level
        // size. For example, 5 deed items give the lowest-order one headerCount 5 and the rest 0.
        if (levelData == "anhan") {
            resetHeaderCount(anhanArray)
            if (anhanArray.isNotEmpty()) {
                anhanArray[0].headerCount = anhanArray.size
            }
            grammarAdapter = GrammarListAdapter(anhanArray, this, "",levelData)
        } else if (levelData == "dund") {
            resetHeaderCount(dundArray)
            if (dundArray.isNotEmpty()) {
                dundArray[0].headerCount = dundArray.size
            }
            grammarAdapter = GrammarListAdapter(dundArray, this, "",levelData)
        } else if (levelData == "deed") {
            resetHeaderCount(deedArray)
            if (deedArray.isNotEmpty()) {
                deedArray[0].headerCount = deedArray.size
            }
            grammarAdapter = GrammarListAdapter(deedArray, this, "",levelData)
        } else if (levelData == "search") {
            // Search headers were already set by filterArrayBySearch, so this branch does not
            // touch them.
            grammarAdapter = GrammarListAdapter(filteredArray, this, keyword,levelData)
        } else {
            // Any value that is not a level name or "search", in practice "bugd", shows all three
            // levels, each with its own header.
            resetHeaderCount(anhanArray)
            if (anhanArray.isNotEmpty()) {
                anhanArray[0].headerCount = anhanArray.size
            }
            resetHeaderCount(dundArray)
            if (dundArray.isNotEmpty()) {
                dundArray[0].headerCount = dundArray.size
            }
            resetHeaderCount(deedArray)
            if (deedArray.isNotEmpty()) {
                deedArray[0].headerCount = deedArray.size
            }
            grammarAdapter = GrammarListAdapter(grammarArray, this, "",levelData)
        }

        // A new adapter and layout manager are installed on every call. Scroll position and
        // checkbox selections are not carried over.
        grammar_recycler_view.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        grammar_recycler_view.adapter = grammarAdapter
        grammarAdapter?.notifyDataSetChanged()

        // Search views judge emptiness by the filtered list. Level views judge it by the combined
        // grammarArray, not by the single level shown.
        if (levelData == "search") {
            if (filteredArray.size == 0) {
                noResultGrammarView.visibility = View.VISIBLE
            } else {
                noResultGrammarView.visibility = View.GONE
            }
        } else {
            if (grammarArray.size == 0) {
                noResultGrammarView.visibility = View.VISIBLE
            } else {
                noResultGrammarView.visibility = View.GONE
            }
        }

        // Filtering always ends selection mode, because the old adapter's selection is dropped
        // with it.
        deactiveateSelectionButton()
    }

    fun isOnline(): Boolean {
        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connMgr.activeNetworkInfo
        // Counts a connection that is still being set up as online. The later download then
        // reports its result through the failure listener.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            return true
        }
        return false
    }

}
