/*
 * Shows a verb's dictionary header (word, pronunciation, part of speech, level) from intent
 * extras, fetches its conjugations through MisheelConjugatorAPI and lists them in an
 * ExpandableListView in present, past, future and other groups. onCreate opens the Realm and calls
 * loadVerbConjugator, whose success callback splits the result into the four sorted lists. The
 * options menu then switches the list between those lists and records the choice in selectedType.
 * Tapping a conjugation maps its conjugationName to a word id, partly depending on selectedType,
 * and moveToDict looks that id up in Realm to open DictionaryActivity; onDestroy closes the Realm.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Grammar

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.RealmUtility
import com.obvavan.admin.misheeldicandroid.VerbListDetailAdapter
import com.obvavan.admin.misheeldicandroid.VerbListItemClickListener
import com.obvavan.admin.misheeldicandroid.misheelConjugator.ConjugatorResultListener
import com.obvavan.admin.misheeldicandroid.misheelConjugator.MisheelConjugatorAPI
import com.obvavan.admin.misheeldicandroid.model.VerbConjugation
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity

import io.realm.Realm

class VerbListDetailActivity  : AppCompatActivity(), VerbListItemClickListener {
    /**
     * Filled from the first "verb_type" entry of a successful conjugation result; stays empty if
     * none is returned.
     */
    var verbType = ""
    /**
     * Holds the text value of the first "both_regular_and_irregular" entry, or the string "false"
     * when the result has none.
     */
    var isBothRegular = "false"
    private var dictionaryId : String? = null
    private var dictionaryWord : String? = null
    private var audioURL : String? = null
    /**
     * Names the group the list shows: "bugd" for all, or "present", "past", "future", "other". It
     * is set in onOptionsItemSelected and read by getDataForSelectedType, so some ids chosen on
     * tap follow what is on screen.
     */
    private var selectedType = "bugd"

    private var realm : Realm? = null
    /**
     * Groups built by parseVerbConjugation. Each is replaced as a whole, and verbResultCombined
     * joins them in present, past, future, others order.
     */
    private var sortedPresent = ArrayList<VerbConjugation>()
    private var sortedPast = ArrayList<VerbConjugation>()
    private var sortedFuture = ArrayList<VerbConjugation>()
    private var sortedOthers = ArrayList<VerbConjugation>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verb_list_detail)
        val toolbar = findViewById<Toolbar>(R.id.verbListToolbar)
        toolbar.setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(toolbar)
        val typeface = Typeface.createFromAsset(this.assets, "fonts/Noteworthy-Bold.ttf")
        val tvToolbarTitle = findViewById<TextView>(R.id.verbListToolbarTitle)
        tvToolbarTitle.typeface = typeface
        // Realm must be initialized and opened here before moveToDict can query it; with a null
        // realm every lookup in moveToDict does nothing.
        Realm.init(this)
        this.realm = Realm.getInstance(RealmUtility.getDefaultConfig())

        title = "Үйл үгийн хувирал"
        val extras = intent.extras

        this.dictionaryId = extras?.getString("DICTIONARY_ID")
        this.dictionaryWord = extras?.getString("DICTIONARY_WORD")

        // Missing extras become empty strings, so the contains checks below never see null.
        var pron = extras?.getString("DICTIONARY_PRON") ?: ""
        var type = extras?.getString("DICTIONARY_TYPE") ?: ""
        var level = extras?.getString("DICTIONARY_LEVEL") ?: ""
        extras?.getInt("DEFINITION_INDEX")
        this.audioURL = extras?.getString("MP3_URL")

        // Every "#" is removed and a trailing space is added, so "#verb" becomes "verb ".
        if(type.contains("#")) {
            type = type.replace("#","") + " "
        }

        // A pronunciation containing the text "null" anywhere counts as absent, which hides the
        // pronunciation view below.
        if(pron.contains("null")) {
            pron = ""
        }

        val typeface2 = Typeface.createFromAsset(this.assets, "fonts/Avenir Next.ttc")
        findViewById<TextView>(R.id.word).setTypeface(typeface2)
        findViewById<TextView>(R.id.word).text = dictionaryWord

        if(pron.isEmpty()) {
            findViewById<TextView>(R.id.pron_view).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.pron_view).visibility = View.VISIBLE
        }
        // The text is set even when the view is hidden, so an empty pron still yields "[  ]" in a
        // gone view.
        findViewById<TextView>(R.id.pron_view).text = "[ " + pron + " ]"

        if(type.contains("null")) {
            findViewById<TextView>(R.id.type_view).visibility = View.GONE
            type = ""
        } else {
            findViewById<TextView>(R.id.type_view).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.type_view).text = type

        // Levels are matched by substring in this order. A level matching none of the three keeps
        // the label empty and hides its view.
        var levelName = ""
        if(level.contains("score_1")) {
            levelName = "Гүнзгий шат"
        } else if(level.contains("score_2")) {
            levelName = "Дунд шат"
        } else if(level.contains("score_3")) {
            levelName = "Анхан шат"
        }

        if(levelName.isEmpty()) {
            findViewById<TextView>(R.id.level_view).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.level_view).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.level_view).text = levelName

        // Runs before the list has an adapter; the list is filled only when the API reports
        // success.
        loadVerbConjugator()

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val widthPixels = metrics.widthPixels

        val verbListView = findViewById<ExpandableListView>(R.id.verbDetailListView)
        // Puts the group indicator at the right edge: with 1080 px width and density 3, the bounds
        // are 1080 - 120 = 960 and 1080 - 30 = 1050.
        verbListView.setIndicatorBounds(widthPixels - this.getPixelsFromDips(40f), widthPixels - this.getPixelsFromDips(10f))

        val top = findViewById<Button>(R.id.verbDetailTopView)
        val listener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Opens the entry for the id this screen was started with. Nothing happens without
                // a DICTIONARY_ID extra or when no Word row has that id.
                dictionaryId?.let { moveToDict(it) }
            }
        }
        top.setOnClickListener(listener)

        val adRequest = AdRequest.Builder().build()
        val adView = findViewById<AdView>(R.id.verbDetailAdView)
        adView.loadAd(adRequest)
    }
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        realm?.close()
    }

    override fun onSupportNavigateUp(): Boolean {
        this.finish()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_verb_detail, menu)
        val menuItem = menu.getItem(0)
        val menuItemIcon = menuItem.icon
        // mutate gives this icon its own drawable state, so the color filter does not tint other
        // users of the same resource.
        menuItemIcon.mutate()
        menuItemIcon.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Each choice builds a fresh adapter over one group, or over all groups for "bugd". It
            // records the group in selectedType, which checkInformalLow and checkInformalHigh
            // later read.
            R.id.subAction_bugd -> {
                val verbListView = findViewById<ExpandableListView>(R.id.verbDetailListView)
                val adapter = VerbListDetailAdapter(this, verbResultCombined())
                adapter.setListener(this)
                verbListView.setAdapter(adapter)
                selectedType = "bugd"
            true
        }
            R.id.subAction_future -> {
                val verbListView = findViewById<ExpandableListView>(R.id.verbDetailListView)
                val adapter = VerbListDetailAdapter(this, sortedFuture)
                adapter.setListener(this)
                verbListView.setAdapter(adapter)
                selectedType = "future"
                true
            }
            R.id.subAction_other -> {
                val verbListView = findViewById<ExpandableListView>(R.id.verbDetailListView)
                val adapter = VerbListDetailAdapter(this, sortedOthers)
                adapter.setListener(this)
                verbListView.setAdapter(adapter)
                selectedType = "other"
                true
            }
            R.id.subAction_past -> {
                val verbListView = findViewById<ExpandableListView>(R.id.verbDetailListView)
                val adapter = VerbListDetailAdapter(this, sortedPast)
                adapter.setListener(this)
                verbListView.setAdapter(adapter)
                selectedType = "past"
                true
            }
            R.id.subAction_present -> {
                val verbListView = findViewById<ExpandableListView>(R.id.verbDetailListView)
                val adapter = VerbListDetailAdapter(this, sortedPresent)
                adapter.setListener(this)
                verbListView.setAdapter(adapter)
                selectedType = "present"
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun loadVerbConjugator() {
        val listener = object : ConjugatorResultListener {
            override fun onSuccess(verbResult: ArrayList<VerbConjugation>) {
                var progressBar = findViewById<ProgressBar>(R.id.verbListProgressView)
                progressBar.visibility = View.GONE
                Log.d("retreiveVerbConjugator", verbResult.toString())
                // filter verb_type entries to resolve verbType
                val findVerbType = verbResult.filter{ it.type == "verb_type"}
                // Only the first matching entry's value is kept; later duplicates are ignored.
                if(findVerbType.size > 0) { verbType = findVerbType.first().value }
                val findBoth = verbResult.filter{ it.type == "both_regular_and_irregular"}
                if(findBoth.size > 0) { isBothRegular = findBoth.first().value }
                // filter verb conjugations
                val findConjugations = verbResult.filter{ it.type == "conjugation"}
                // With no conjugation entries the sorted lists keep their previous contents, empty
                // on first load, so the adapter below shows an empty list.
                if(findConjugations.size > 0) { parseVerbConjugation(findConjugations) }
                Log.d("retreiveVerbConjugator", verbResultCombined().toString())
                val verbListView = findViewById<ExpandableListView>(R.id.verbDetailListView)
                // The first display always shows all groups, matching the default selectedType of
                // "bugd".
                val adapter = VerbListDetailAdapter(this@VerbListDetailActivity, verbResultCombined())
                adapter.setListener(this@VerbListDetailActivity)
                verbListView.setAdapter(adapter)
            }
            override fun onFailed() {
                val progressBar = findViewById<ProgressBar>(R.id.verbListProgressView)
                progressBar.visibility = View.GONE
                OnuiiToast.makeOnuiiText(applicationContext, "Алдаа гарлаа! Дахин оролдоно уу!", Toast.LENGTH_SHORT).show()
            }
        }

        // Without a DICTIONARY_WORD extra no request is made and the progress bar keeps its layout
        // state.
        this.dictionaryWord?.let {
            val progressBar = findViewById<ProgressBar>(R.id.verbListProgressView)
            progressBar.visibility = View.VISIBLE
            MisheelConjugatorAPI.getVerbConjugator(it, listener)
        }
    }

    /**
     * Grouping is by substring of conjugationName, so "declarative future conditional formal low"
     * lands in future and "past base" lands in past. A name containing more than one tense word
     * would appear in several groups. Names with no tense word, such as "nominal ing" or
     * "connective if", go to others.
     */
    fun parseVerbConjugation(result: List<VerbConjugation>) {
        sortedPresent = injectConjNames(result, "present")
        sortedPast = injectConjNames(result, "past")
        sortedFuture = injectConjNames(result, "future")

        val others = result.filter{ !it.conjugationName.contains("past") &&
                !it.conjugationName.contains("present") && !it.conjugationName.contains("future")
        }
        // Only the first item of a group gets a title, which serves as that group's heading. The
        // items are the same objects as in result, so the title is set on them directly.
        if(others.isNotEmpty()) { others[0].title = "Бусад дүрэм" }
        sortedOthers = ArrayList<VerbConjugation>(others)
    }

    /**
     * Returns the items whose conjugationName contains filter, in input order. The first one gets
     * a title only for the three tense filters; any other filter returns the items untitled.
     */
    fun injectConjNames(array: List<VerbConjugation>, filter: String): ArrayList<VerbConjugation> {
        val onlyName = array.filter{ it.conjugationName.contains(filter) }
        if(onlyName.isNotEmpty()) {
            when(filter) {
                "future" -> { onlyName[0].title = "Ирээдүй цаг" }
                "present" -> { onlyName[0].title = "Одоо цаг" }
                "past" -> { onlyName[0].title = "Өнгөрсөн цаг" }
            }
        }
        return ArrayList(onlyName)
    }
    /**
     * Builds a new list on every call, so adapters made from it do not share a list with the
     * sorted groups.
     */
    fun verbResultCombined(): ArrayList<VerbConjugation> {
        return ArrayList(
            sortedPresent + sortedPast + sortedFuture + sortedOthers
        )
    }

    fun getPixelsFromDips(dips : Float): Int{
        val scale = this.getResources().getDisplayMetrics().density
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dips at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (dips*scale + 0.5f).toInt()
    }

    override fun onItemClick(item: VerbConjugation) {
        moveToVerbDefinition(item)
    }

    fun moveToVerbDefinition(conj: VerbConjugation) {
        // Maps each known conjugation name to a word id for moveToDict. Some informal and
        // past-base names choose between two ids through the check functions. Every branch returns
        // a non-null string, so the let below always runs.
        val predefinedWord : String? = when (conj.conjugationName) {
            "declarative present formal low" -> "51547"
            "declarative present formal high" -> "51756"
            "inquisitive present formal low" -> "10602"
            "inquisitive present formal high" -> "51755"
            "propositive present formal low" -> "36601"
            "propositive present formal high" -> "51759"

            "declarative past formal low" -> "51547"
            "declarative past formal high" -> "51756"
            "inquisitive past formal low" -> "10602"
            "inquisitive past formal high" -> "51755"

            "declarative future formal low" -> "51547"
            "declarative future formal high" -> "51756"

            "declarative future conditional formal low" -> "51547"
            "declarative future conditional formal high" -> "51756"

            "declarative present informal low" -> checkInformalLow(conj)
            "inquisitive present informal low" -> checkInformalLow(conj)
            "propositive present informal low" -> checkInformalLow(conj)

            "declarative present informal high" -> checkInformalHigh(conj)
            "inquisitive present informal high" -> checkInformalHigh(conj)
            "propositive present informal high" -> checkInformalHigh(conj)

            "declarative past informal low" -> "30046"
            "inquisitive past informal low" -> "30046"
            "declarative past informal high" -> "30252"
            "inquisitive past informal high" -> "30252"

            "declarative future informal low" -> "30046"
            "declarative future informal high" -> "30252"
            "declarative future conditional informal low" -> "30046"
            "declarative future conditional informal high" -> "30252"

            "imperative present formal low" -> "28891"
            "imperative present formal high" -> "28508"
            "imperative present informal low" -> checkInformalLow(conj)
            "imperative present informal high" -> "25426"

            "nominal ing" -> "51746"
            "past base" -> checkPastForm(conj)
            "future base" -> "51672"
            "connective and" -> "3125"
            "connective if" -> "16154"
            else -> ""
        }
        predefinedWord?.let { moveToDict(it) }
    }

    fun moveToDict(wordNo: String) {
        // Queries by the "wordId" field and takes the first match; with no match, or no Realm, no
        // activity is started.
        val word = this.realm?.where(Word::class.java)?.equalTo("wordId", wordNo)?.findFirst()
        word?.let {
            // The extras use the same keys onCreate reads, so the dictionary screen receives the
            // word in the same form.
            val intent = Intent(this, DictionaryActivity::class.java)
            intent.putExtra("DICTIONARY_ID", it.wordid)
            intent.putExtra("DICTIONARY_WORD", it.word)
            intent.putExtra("DICTIONARY_PRON", it.spelling)
            intent.putExtra("DICTIONARY_TYPE", it.wordtype)
            intent.putExtra("DICTIONARY_LEVEL", it.level)
            intent.putExtra("MP3_URL", it.link)
            this.startActivity(intent)
        }
    }

    fun checkInformalLow(item: VerbConjugation): String {
        // Checks the group currently shown, not item. Returns the first id when any reason
        // anywhere in that group contains both substrings, otherwise the second id.
        val isYKeyword = getDataForSelectedType().any{ it.reasons.any{ it.contains("Эгшиг нийлүүлэх") && it.contains("ㅏ ->") } }
        return if(isYKeyword) "28812" else "30046"
    }
    /**
     * Uses the same test as checkInformalLow over the shown group, but chooses between a different
     * pair of ids.
     */
    fun checkInformalHigh(item: VerbConjugation): String {
        val isIKeyword = getDataForSelectedType().any{ it.reasons.any{ it.contains("Эгшиг нийлүүлэх") && it.contains("ㅏ ->") } }
        return if(isIKeyword) "29033" else "30252"
    }
    fun checkPastForm(item: VerbConjugation): String {
        // Unlike the informal checks, this tests only the tapped item's own reasons for one
        // containing both substrings.
        val isYKeyword = item.reasons.any{ it.contains("Эгшиг нийлүүлэх") && it.contains("았 ->") }
        return if(isYKeyword) "29530" else "30597"
    }
    /**
     * Any selectedType other than the four names, including the default "bugd", falls back to a
     * newly combined list of all groups.
     */
    fun getDataForSelectedType(): ArrayList<VerbConjugation> {
        return when(selectedType) {
            "future" -> sortedFuture
            "present" -> sortedPresent
            "past" -> sortedPast
            "other" -> sortedOthers
            else -> verbResultCombined()
        }
    }
}
