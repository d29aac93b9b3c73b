/*
 * Shows the words of one lesson category, or of words similar to a chosen word, and lets the user
 * filter them by level, open a word's dictionary entry or study them as flashcards. onCreate reads
 * the intent and opens Realm, then loads words either from a category dataset file or from the
 * similar-word API. Both paths resolve word ids against Realm into originalWords. Level filters
 * narrow this into resultWords, the list the adapter shows. isWordSelectionOn, the adapter's
 * selected ids and selectedLevel together decide which words the study button turns into
 * flashcards.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.Flashcard
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.FlashcardsActivity
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.RealmUtility
import com.obvavan.admin.misheeldicandroid.misheelSimilar.MisheelSimilareAPI
import com.obvavan.admin.misheeldicandroid.misheelSimilar.OnRecyclerItemSelectionListener
import com.obvavan.admin.misheeldicandroid.misheelSimilar.SimilarResultListener
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.model.WordHistory
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_category_word_list.*

import java.io.File
import java.util.Date

class CategoryWordListActivity : AppCompatActivity() {

    private var realm: Realm? = null
    /**
     * Category id matched against the first tab-separated field of each dataset line; onCreate
     * replaces it with the "category" extra.
     */
    var selectedCategory =  "1002"
    /**
     * When true, words come from the similar-word API for selectedWordId instead of the category
     * dataset.
     */
    var isSimilarWord = false
    var selectedWordId: String? = null
    var categoryTitle = ""
    /**
     * Every loaded word, before any level filter; resultWords is derived from it and is what the
     * list and flashcards use.
     */
    var originalWords: List<Word> = ArrayList()
    var resultWords: List<Word> = ArrayList()
    var wordListAdapter: CategoryWordListAdapter? = null
    /**
     * True while list checkboxes are shown; the study button and flashcards then use the adapter's
     * selected ids instead of resultWords.
     */
    var isWordSelectionOn = false
    /**
     * Level key for the flashcard header; "bugd" is the all-levels case and matches the unfiltered
     * list shown first.
     */
    var selectedLevel = "bugd"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_word_list)
        val toolbar = findViewById<Toolbar>(R.id.categoryWordToolbar)
        toolbar.setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(toolbar)
        selectedCategory = intent.getStringExtra("category")
        categoryTitle = intent.getStringExtra("title")

        if (intent.hasExtra("isSimilarWord")){
            isSimilarWord = intent.extras!!.getBoolean("isSimilarWord")
            selectedWordId = intent.extras!!.getString("selectedWordId")
        }


        titleView.text = categoryTitle.capitalize()
        // Binds an adapter to the still-empty list so the recycler view has one before the
        // asynchronous load fills it.
        setAdapterData()

        val tf = Typeface.createFromAsset(assets, "fonts/Noteworthy-Bold.ttf")
        studyButton.typeface = tf

        // Realm must be open before either loader runs, since both resolve word ids through realm
        // and drop every id if it is null.
        Realm.init(this)
        realm = Realm.getInstance(RealmUtility.getDefaultConfig())

        studyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                moveToFlashCardVC()
            }
        })
        // Exactly one source is loaded per screen, chosen by the "isSimilarWord" extra.
        if(isSimilarWord) {
            retrieveSimilarWords()
        }
        else {
            retrieveCategoryWordListFromStorage()
        }

    }

    override fun onBackPressed(){
        super.onBackPressed()
        Log.d("CDA", "onBackPressed Called")

    }

    override fun onDestroy() {
        super.onDestroy()
        // Set to null so a download or similar-word answer arriving later finds no Realm
        realm?.close()
        realm = null
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_word_list, menu)

        val selectionAction = menu.getItem(0)
        val drawable: Drawable = selectionAction.icon
        // mutate() gives this icon its own drawable state, so the tint does not spread to other
        // uses of the same icon resource.
        drawable.mutate()
        drawable.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)

        val filterAction = menu.getItem(1)
        val filterDrawable: Drawable = filterAction.icon
        filterDrawable.mutate()
        filterDrawable.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)

        return true
    }

    /**
     * Runs after invalidateOptionsMenu, so the selection icon always matches isWordSelectionOn,
     * for example after a level filter turns selection off.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val selectionAction = menu?.getItem(0)
        if(isWordSelectionOn){
            selectionAction?.setIcon(R.drawable.baseline_check_circle_black_24)
        }
        else{
            selectionAction?.setIcon(R.drawable.baseline_check_circle_outline_black_24)
        }

        return super.onPrepareOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle item selection
        if (item != null) {
            when (item.itemId) {
                // Consumed with no action of its own; the level choices arrive later as the
                // subAction items.
                R.id.action_filter -> return true
                R.id.action_selection -> {
                    // Toggling on shows the current selection count on the study button; toggling
                    // off shows the full filtered count again. Either way the adapter shows or
                    // hides its checkboxes.
                    isWordSelectionOn =  !isWordSelectionOn
                    if(isWordSelectionOn){
                        item.setIcon(R.drawable.baseline_check_circle_black_24)
                        val selectionCount = wordListAdapter?.selectedWordList?.size?:0
                        studyButton.text = "Үг сурах ($selectionCount үгс)"
                    }
                    else{
                        item.setIcon(R.drawable.baseline_check_circle_outline_black_24)
                        studyButton.text = "Үг сурах (${resultWords.size} үгс)"

                    }
                    wordListAdapter?.setCheckbox(isWordSelectionOn)
                }
                R.id.subAction_anhan -> {
                    // Each level choice filters first, then records the level for the flashcard
                    // header, then turns selection mode off so the button count matches the new
                    // list.
                    filterDataWithLevel("anhan")
                    selectedLevel = "anhan"
                    deactiveateSelectionButton()
                    return true
                }
                R.id.subAction_dund -> {
                    filterDataWithLevel("dund")
                    selectedLevel = "dund"
                    deactiveateSelectionButton()
                    return true
                }
                R.id.subAction_deed -> {
                    filterDataWithLevel("deed")
                    selectedLevel = "deed"
                    deactiveateSelectionButton()
                    return true
                }
                R.id.subAction_bugd -> {
                    filterDataWithLevel("bugd")
                    selectedLevel = "bugd"
                    deactiveateSelectionButton()
                    return true
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }


    // Deactivate the selection button
    private fun deactiveateSelectionButton(){
        isWordSelectionOn =  false
        studyButton.text = "Үг сурах (${resultWords.size} үгс)"
        wordListAdapter?.setCheckbox(isWordSelectionOn)
        invalidateOptionsMenu()
    }

    /**
     * Maps level keys to stored Word.level values: "anhan" to "score_3", "dund" to "score_2",
     * "deed" to "score_1"; any other key keeps every word. With ten words, three of them
     * "score_2", "dund" leaves three and the subtitle and button show 3.
     */
    private fun filterDataWithLevel(selectedLevel: String) {
        when (selectedLevel) {
            "anhan" -> {
                resultWords = originalWords.filter { it.level == "score_3" }.toMutableList()
                subtitleView.text = "Анхан шат - ${resultWords.size} үгс"
            }
            "dund" -> {
                resultWords = originalWords.filter { it.level == "score_2" }.toMutableList()
                subtitleView.text = "Дунд шат - ${resultWords.size} үгс"
            }
            "deed" -> {
                resultWords = originalWords.filter { it.level == "score_1" }.toMutableList()
                subtitleView.text = "Гүнзгий шат - ${resultWords.size} үгс"
            }
            else -> {
                resultWords = originalWords
                subtitleView.text = "Бүх шат - ${resultWords.size} үгс"

            }
        }

        studyButton.text = "Үг сурах (${resultWords.size} үгс)"

        // A new adapter is built over the new resultWords, which also clears any checkbox
        // selection held by the old adapter.
        setAdapterData()
        wordListAdapter?.notifyDataSetChanged()
    }
    /**
     * Online, downloads the dataset into app storage, replacing the cached copy, then parses it.
     * If the download fails, or the device is offline, the last cached copy is parsed if it
     * exists. The progress bar is hidden at the end of every branch.
     */
    private fun retrieveCategoryWordListFromStorage() {

        categoryWordListProgressBar.visibility = View.VISIBLE
        val storageRef = FirebaseStorage.getInstance().reference
        val fileRef = storageRef.child("Lesson/CommonWords/categoryDataset.txt")
        val localFile = File(filesDir, "categoryDataset.txt")

        if (isOnline()) {

            // The listeners run later on the main thread, after onCreate has returned.
            fileRef.getFile(localFile).addOnSuccessListener(object : OnSuccessListener<FileDownloadTask.TaskSnapshot> {
                override fun onSuccess(taskSnapshot: FileDownloadTask.TaskSnapshot?) {
                    if (localFile.exists()) {
                        val fileData = localFile.readText()
                        Log.d("categoryWordList",fileData)
                        if (fileData.length == 0) {

                        } else {
                            // An empty file leaves the current lists and screen unchanged.
                            originalWords = parseLoadedWordList(fileData)
                            Log.d("wordsSize",resultWords.size.toString())
                            Log.d("wordsList",resultWords.toString())
                            // Sets the all-levels view directly; the same result as
                            // filterDataWithLevel("bugd").
                            resultWords = originalWords
                            subtitleView.text = "Бүх шат - ${originalWords.size} үгс"
                            studyButton.text = "Үг сурах (${resultWords.size} үгс)"
                            setAdapterData()
                            wordListAdapter?.notifyDataSetChanged()

                        }

                    }
                    categoryWordListProgressBar.visibility = View.GONE

                }


            })
                    .addOnFailureListener(object: OnFailureListener {
                        override fun onFailure(exception: Exception) {
                            Log.d("storage","exception")

                            // A failed download falls back to the copy stored last, as offline.
                            if (localFile.exists()) {

                                val fileData = localFile.readText()
                                if (fileData.length == 0) {

                                } else {
                                    originalWords = parseLoadedWordList(fileData)
                                    filterDataWithLevel("bugd")
                                }
                            } else {
                                // No cached copy exists, so the list stays empty and only a retry
                                // message is shown.
                                OnuiiToast.makeOnuiiText(applicationContext,"Интернэт холболтоо шалгаад\nдахин оролдоно уу!", Toast.LENGTH_SHORT).show()
                            }
                            categoryWordListProgressBar.visibility = View.GONE

                        }
                    })


        } else {
            // Offline with no cached or a non-empty file missing, the list simply stays empty.
            if (localFile.exists()) {
                val fileData = localFile.readText()
                if (fileData.length != 0) {
                    originalWords = parseLoadedWordList(fileData)
                    Log.d("wordsSize",resultWords.size.toString())
                    Log.d("wordsList",resultWords.toString())
                    filterDataWithLevel("bugd")

                }
            }
            categoryWordListProgressBar.visibility = View.GONE

        }


    }

    // Parses the dataset lines and collects the stored words of the selected category
    private fun parseLoadedWordList(stringData : String?) : ArrayList<Word> {
        // Each line is split on tabs. The first field sets the line's category, and when it equals
        // selectedCategory each later field is split on commas into word ids; a later matching
        // field replaces an earlier one on the same line. For the line "1002\tw1,w2,!w3" and
        // category "1002", ids w1 and w2 are looked up and !w3 is skipped. Ids with no stored Word
        // are dropped.
        val parsedWordList = ArrayList<Word>()
        val lines = stringData?.split("\n")
        if(lines!=null) {
            var currentCategory = ""
            for (idx in lines.toTypedArray().indices) {
                val line = lines[idx].trim()
                    val parts = line.split("\t")
                    var categoryWordList : List<String> = listOf()
                    // currentCategory is assigned at index 0 before later fields are checked, so
                    // the match always uses the current line's category.
                    for ((index,part) in parts.iterator().withIndex()) {
                        if (index == 0) {
                            currentCategory = part.trim()
                        }
                        else if (currentCategory == selectedCategory) {
                            categoryWordList = part.trim().split(",")
                        }
                    }

                for (word in categoryWordList) {
                    // Ids holding "!" are never looked up.
                    if (!word.contains("!")) {
                        val result = realm?.where(Word::class.java)?.equalTo("wordId", word)?.findFirst()
                        if (result != null) {
                            parsedWordList.add(result)
                        }
                    }
                }
            }

        }

        return parsedWordList

    }


    fun isOnline ():Boolean
    {
        // Returns true only when an active network exists and is connected or connecting; it
        // decides whether a download is attempted.
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm.activeNetworkInfo != null)
        {
            // Connected or connecting to a network
            if (cm.activeNetworkInfo.isConnectedOrConnecting)
            {
                return true
            }
        }
        return false
    }



    /**
     * Records the word in history, then opens its dictionary page with the word's id, text,
     * spelling, type, level and audio link as extras.
     */
    private fun moveToDictDefinition(word: Word){

        val dataObject = WordHistory()
        dataObject.wordId = word.wordid
        dataObject.index = "0"
        dataObject.word = word.word
        // The history entry's definition is the first definition, or that definition's Mongolian
        // example when the text below is found.
        var def = word.definitions.first()?.definition

        // Fall back to the Mongolian example when no matching phrase exists
        if (def?.contains("тохирох үг хэллэг байхгүй байна") == true){
            def = word.definitions.first()?.examplemn
        }

        dataObject.definition = def
        dataObject.history = true
        // Looks for an existing history entry with this word id that is marked as history, to
        // avoid adding it twice.
        val results = realm!!.where(WordHistory::class.java).equalTo("wordId", word.wordid).equalTo("isHistory", true).findAll()

        results.let {
            // Both branches write inside one transaction, which Realm requires for changes to
            // managed objects. An existing entry only gets a new date; otherwise a managed entry
            // is created and filled from dataObject.
            realm?.beginTransaction()
            if (results.size > 0){
                val firstWord = results.first()
                if (firstWord != null){
                    firstWord.date = Date()
                }
            }
            else{
                val historyEntry = realm!!.createObject(WordHistory::class.java)
                historyEntry.word = dataObject.word
                historyEntry.definition = dataObject.definition
                historyEntry.date = dataObject.date
                historyEntry.history = dataObject.history
                historyEntry.wordId = dataObject.wordId
                historyEntry.index = dataObject.index
            }

            realm!!.commitTransaction()

        }

        val intent = Intent(this@CategoryWordListActivity, DictionaryActivity::class.java)
        intent.putExtra("DICTIONARY_ID",word.wordid)
        intent.putExtra("DICTIONARY_WORD",word.word)
        intent.putExtra("DICTIONARY_PRON",word.spelling)
        intent.putExtra("DICTIONARY_TYPE",word.wordtype)
        intent.putExtra("DICTIONARY_LEVEL",word.level)
        intent.putExtra("MP3_URL",word.link)
        startActivity(intent)

    }


    /**
     * Creates a fresh adapter and layout manager on each call. The click listener reads
     * resultWords at click time, so a position always points into the list the adapter was built
     * from.
     */
    private fun setAdapterData(){

        wordListAdapter = CategoryWordListAdapter(resultWords, this)
        categoryWord_recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        categoryWord_recycler_view.adapter = wordListAdapter
        wordListAdapter?.setWordOnClickListener(object : OnRecyclerItemClickListener {
            override fun onItemClick(position: Int, extra: Any?) {
                moveToDictDefinition(resultWords[position])
            }
        })

        wordListAdapter?.setWordOnSelectionListener(object:OnRecyclerItemSelectionListener{
            override fun onItemSelection(position: Int, extra: Any?) {
                // Updates the study button's count each time the adapter reports a selection
                // change.
                val selectionCount = wordListAdapter?.selectedWordList?.size?:0
                studyButton.text = "Үг сурах ($selectionCount үгс)"
            }
        })

    }


    /**
     * Builds a flashcard list and opens the flashcard screen with it. In selection mode the
     * adapter's selected ids are resolved again through Realm, and ids with no stored Word are
     * skipped; otherwise every word in resultWords is used. Card indexes run from 0 in list order.
     */
    private fun moveToFlashCardVC() {
        val intent = Intent(this, FlashcardsActivity::class.java)
        val categoryCards = ArrayList<Flashcard>()
        var index = 0
        var headerTitle = ""
        if(isWordSelectionOn){
            val selectedWords =  mutableListOf<Word>()
            headerTitle = "Сонгосон"
            val selectedWordIds = wordListAdapter?.selectedWordList?: mutableListOf()
            for (word in selectedWordIds){
                val wordObject = realm?.where(Word::class.java)?.equalTo("wordId",word)?.findFirst()
                if (wordObject != null) {
                    selectedWords.add(wordObject)
                }
            }

            for (word in selectedWords) {
                // All of a word's definitions are joined with commas and repeats removed before
                // becoming the card's text.
                categoryCards.add(Flashcard(index,word.word,removeDuplicates(word.definitions.map { it.definition }.joinToString()),word.link,true))
                index++
            }
        }
        else{
            // Only the header title depends on the level; resultWords is already filtered by it.
            when(selectedLevel){
                "anhan" -> {
                    headerTitle = "Анхан шат"
                }
                "dund" -> {
                    headerTitle = "Дунд шат"
                }
                "deed" -> {
                    headerTitle = "Гүнзгий шат"
                }
                "bugd" -> {
                    headerTitle = "Бүх шат"
                }
            }
            for (word in resultWords) {
                categoryCards.add(Flashcard(index,word.word,removeDuplicates(word.definitions.map { it.definition }.joinToString()),word.link,true))
                index++
            }
        }

        val bundle = Bundle()
        // The card list is passed as a Serializable under "objects", and the title such as "Бүх
        // шат - 12 үгс" under "title", both inside the "Data" bundle.
        bundle.putSerializable("objects", categoryCards)
        bundle.putString("title","$headerTitle - ${categoryCards.size} үгс")

        intent.putExtra("Data", bundle)
        startActivity(intent)
    }


    /**
     * Splits on commas, trims, keeps the first of each repeat and rejoins with ", ". For example
     * "go, walk, walk" becomes "go, walk".
     */
    private fun removeDuplicates(str: String): String {
        return str.split(",")
                .map { it.trim() }
                .distinct()
                .joinToString()
    }


    /**
     * Requests words similar to selectedWordId and shows them at the all-levels view. Without a
     * selectedWordId no request is made and the list stays empty.
     */
    private fun retrieveSimilarWords(){
       val wordRecommendListener = object : SimilarResultListener{
            override fun onSuccess(data: ArrayList<Int>) {
                categoryWordListProgressBar.visibility = View.GONE
                Log.d("retreiveSimilarWords",data.toString())

                // The API returns integer ids; they are turned into strings to match the stored
                // wordId field, and ids with no stored Word are dropped.
                val words = data.map { it.toString() }
                val resultWords = mutableListOf<Word>()
                for(wordId in words){
                    val result = realm?.where(Word::class.java)?.equalTo("wordId",wordId)?.findFirst()
                    if (result != null) {
                        resultWords.add(result)
                    }
                }

                originalWords = resultWords.toMutableList()
                // The local resultWords hides the field, so the field is assigned through the
                // activity reference; both lists get their own copies.
                this@CategoryWordListActivity.resultWords = resultWords.toMutableList()
                subtitleView.text = "Бүх шат - ${resultWords.size} үгс"
                studyButton.text = "Үг сурах (${resultWords.size} үгс)"
                setAdapterData()
                wordListAdapter?.notifyDataSetChanged()
            }

            // On failure the lists are left as they were and only an error message is shown.
            override fun onFailed() {
                categoryWordListProgressBar.visibility = View.GONE
                OnuiiToast.makeOnuiiText(applicationContext,"Алдаа гарлаа! Дахин оролдоно уу!", Toast.LENGTH_SHORT).show()
            }
        }
        if(selectedWordId != null) {
            categoryWordListProgressBar.visibility = View.VISIBLE
            selectedWordId?.let { MisheelSimilareAPI.getWordRecommend(it,wordRecommendListener) }
        }
    }
}
