/*
 * Each edit of the query field re-filters four Realm-backed adapters, for words, definitions,
 * idioms and proverbs, and shows only the lists with hits, or a no-result view when none match.
 * With an empty query a history panel shows instead, whose two tabs switch between fragments, and
 * showAllButton opens WordHistoryActivity for the selected tab. Adapters, header ids and list ids
 * are matched by position. The activity's realm and searchText are read by the adapters and their
 * click listeners.
 */
package com.obvavan.admin.misheeldicandroid.newSource

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.RealmUtility
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchAdapter
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchViewHolder
import com.obvavan.admin.misheeldicandroid.model.Definition
import com.obvavan.admin.misheeldicandroid.model.Idiom
import com.obvavan.admin.misheeldicandroid.model.Proverb
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.newSource.SearchHistoryList.TutorThanksMessageListFragment
import com.obvavan.admin.misheeldicandroid.old.WordHistoryActivity
import com.obvavan.admin.misheeldicandroid.old.WordItemView
import io.realm.Realm
import io.realm.RealmObject
import kotlin.jvm.JvmOverloads

/**
 * Converts dp to px by multiplying by density, using the system-wide display metrics unless others
 * are given; at density 2.0, 200 gives 400.0.
 */
@Dimension(unit = Dimension.PX)
@JvmOverloads
fun <T : Number> T.dpToPx(metrics: DisplayMetrics = Resources.getSystem().displayMetrics): Float =
    this.toFloat() * metrics.density

/**
 * The inverse of dpToPx: it divides by density, so 400 px at density 2.0 is 200.0 dp.
 */
@Dimension(unit = Dimension.DP)
@JvmOverloads
fun <T : Number> T.pxToDp(metrics: DisplayMetrics = Resources.getSystem().displayMetrics): Float =
    this.toFloat() / metrics.density

/**
 * Dictionary search: as the query is typed, words (Word.word), definitions (Definition.definition),
 * idioms and proverbs that contain it are listed in four lists. With an empty query the recent
 * history and saved words show instead, and showAllButton opens the full list of the shown tab.
 */
class SearchWordActivity : AppCompatActivity() {
    /**
     * Opened in onCreate and used by the item click listeners for history writes; it is null
     * before then.
     */
    var realm: Realm? = null
    /**
     * The trimmed query last passed to search; adapters read it when binding rows.
     */
    var searchText = ""
    /**
     * The order is fixed as word, definition, idiom, proverb, and must match the list and header
     * id arrays indexed in onCreate and search.
     */
    private var adapters: List<SearchAdapter<*>> = listOf()
    /**
     * Read by showAllButton to tell WordHistoryActivity which list to open.
     */
    private var isHistoryTab = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_word)
        val toolbar = findViewById<Toolbar>(R.id.searchWordToolbar)
        toolbar.setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Realm must be initialised before an instance can be fetched.
        Realm.init(this)
        realm = Realm.getInstance(RealmUtility.getDefaultConfig())

        // Definitions are stored lower-cased (SplashScreen's one-time pass), so their query is too.
        adapters = listOf(BlogRecyclerViewAdapter(this, realm!!, "word"),
                BlogRecyclerDefViewAdapter(this, realm!!, "definition"),
                BlogRecyclerIdiomViewAdapter(this, realm!!, "mainIdiom"),
                BlogRecyclerProverbViewAdapter(this, realm!!, "mainProverb"))
        // Same order as adapters, so position i links an adapter to its RecyclerView.
        val listIds = intArrayOf(R.id.searchWordList, R.id.searchDefList, R.id.searchIdiomList, R.id.searchProverbList)
        for ((i, adapter) in adapters.withIndex()) {
            val list = findViewById<RecyclerView>(listIds[i])
            list.layoutManager = LinearLayoutManager(this)
            list.isNestedScrollingEnabled = false
            list.adapter = adapter
        }

        // History (type 0) and saved words (type 1), capped for search as the fragment does.
        if (savedInstanceState == null) {
            // Runs only on first creation: on recreation the fragment manager restores both
            // fragments, so adding them again would stack copies; commitAllowingStateLoss does not
            // throw if state was already saved.
            fragmentManager.beginTransaction()
                    .replace(R.id.searchHistoryContainer, TutorThanksMessageListFragment.getInstance(0, true))
                    .replace(R.id.searchSavedContainer, TutorThanksMessageListFragment.getInstance(1, true))
                    .commitAllowingStateLoss()
        }
        findViewById<TextView>(R.id.searchHistoryTab).setOnClickListener { selectTab(true) }
        findViewById<TextView>(R.id.searchSavedTab).setOnClickListener { selectTab(false) }
        // Starts on the history tab so the containers and tab colours agree with isHistoryTab.
        selectTab(true)
        findViewById<View>(R.id.showAllButton).setOnClickListener {
            startActivity(Intent(this, WordHistoryActivity::class.java).putExtra("IS_HISTORY", isHistoryTab))
        }

        // Lets KeyboardLayoutListener hide showAllButton while the soft keyboard is up.
        findViewById<View>(R.id.search_word_layout).viewTreeObserver.addOnGlobalLayoutListener(KeyboardLayoutListener(this))

        val searchField = findViewById<EditText>(R.id.searchWordEditText)
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit, including the setText below, reruns the whole search; null text
                // counts as empty.
                search(s?.toString() ?: "")
            }
        })
        val defaultGrammar = intent.getStringExtra("defaultGrammar")
        if (!defaultGrammar.isNullOrEmpty()) {
            // setText fires the watcher, so a passed-in defaultGrammar is searched at once; the
            // cursor is then put at its end.
            searchField.setText(defaultGrammar)
            searchField.setSelection(defaultGrammar.length)
        } else {
            // With no initial text the watcher never fires, so search runs once by hand to set the
            // panel visibility.
            search("")
        }
    }

    /**
     * Trims the query and, if anything remains, filters every adapter and shows each header and
     * list only when its adapter has hits. Whitespace-only or empty input shows the history panel
     * and leaves the adapters as they were. Example: "  ab " becomes "ab"; with 3 word hits and
     * none elsewhere, only the word header and list show and searchNoResult stays hidden.
     */
    fun search(query: String) {
        searchText = query.trim()
        val isSearching = searchText.isNotEmpty()
        findViewById<View>(R.id.searchHistoryPanel).visibility = if (isSearching) View.GONE else View.VISIBLE
        findViewById<View>(R.id.searchResultPanel).visibility = if (isSearching) View.VISIBLE else View.GONE
        if (!isSearching) return

        val headerIds = intArrayOf(R.id.searchWordHeader, R.id.searchDefHeader, R.id.searchIdiomHeader, R.id.searchProverbHeader)
        val listIds = intArrayOf(R.id.searchWordList, R.id.searchDefList, R.id.searchIdiomList, R.id.searchProverbList)
        var total = 0
        for ((i, adapter) in adapters.withIndex()) {
            // Only the definition adapter gets the query lower-cased, and its rows bind with the
            // same lower-cased text.
            adapter.filter(if (adapter is BlogRecyclerDefViewAdapter) searchText.lowercase() else searchText)
            // An adapter that has no results yet counts as 0.
            val count = adapter.resultCount()
            total += count
            findViewById<View>(headerIds[i]).visibility = if (count > 0) View.VISIBLE else View.GONE
            findViewById<View>(listIds[i]).visibility = if (count > 0) View.VISIBLE else View.GONE
        }
        // total sums the counts of all four adapters, so the no-result view shows only when every
        // list is empty.
        findViewById<View>(R.id.searchNoResult).visibility = if (total == 0) View.VISIBLE else View.GONE
    }

    /**
     * Records the chosen tab, shows only its fragment container, and colours the chosen tab
     * misheelGreen and the other misheelDarkGray.
     */
    private fun selectTab(history: Boolean) {
        isHistoryTab = history
        findViewById<View>(R.id.searchHistoryContainer).visibility = if (history) View.VISIBLE else View.GONE
        findViewById<View>(R.id.searchSavedContainer).visibility = if (history) View.GONE else View.VISIBLE
        val on = ContextCompat.getColor(this, R.color.misheelGreen)
        val off = ContextCompat.getColor(this, R.color.misheelDarkGray)
        findViewById<TextView>(R.id.searchHistoryTab).setTextColor(if (history) on else off)
        findViewById<TextView>(R.id.searchSavedTab).setTextColor(if (history) off else on)
    }

    /**
     * The toolbar's back icon just closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /** Row holder: a WordItemView for results, or the footer frame. */
    class ViewHolder : RealmSearchViewHolder {
        /**
         * Null for footer holders, so binding goes through safe calls.
         */
        var wordItemView: WordItemView? = null

        /**
         * Footer holder: a frame and its text view, with no WordItemView.
         */
        constructor(container: FrameLayout, footerTextView: TextView) : super(container, footerTextView)
        constructor(wordItemView: WordItemView) : super(wordItemView) {
            this.wordItemView = wordItemView
        }
    }

    /** Shared part of the four result adapters: rows are WordItemViews, the footer is footer_view. */
    abstract class SearchAdapter<T : RealmObject>(val activity: SearchWordActivity, realm: Realm, filterKey: String)
        : RealmSearchAdapter<T, ViewHolder>(activity, realm, filterKey) {

        /**
         * realmResults may be null before the first filter; that case counts as 0.
         */
        fun resultCount(): Int = realmResults?.size ?: 0

        /**
         * Each subclass supplies its own footer listener; the four used here ignore clicks.
         */
        abstract fun footerListener(): View.OnClickListener

        override fun onCreateRealmViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            // Every row is a fresh WordItemView, whatever the viewType.
            return ViewHolder(WordItemView(viewGroup.context))
        }

        override fun onCreateFooterViewHolder(viewGroup: ViewGroup): ViewHolder {
            val view = inflater.inflate(R.layout.footer_view, viewGroup, false)
            // footer_view's root must be a FrameLayout holding footer_text_view, or this cast
            // fails.
            return ViewHolder(view as FrameLayout, view.findViewById(R.id.footer_text_view))
        }

        override fun onBindFooterViewHolder(holder: ViewHolder, position: Int) {
            // The base binding runs first, then this adapter's listener is attached to the
            // footer's item view.
            super.onBindFooterViewHolder(holder, position)
            holder.itemView.setOnClickListener(footerListener())
        }
    }

    /**
     * Binds Word results with the raw query; each bind attaches a new WordItemClickListener
     * carrying that row's object.
     */
    class BlogRecyclerViewAdapter(activity: SearchWordActivity, realm: Realm, filterKey: String) : SearchAdapter<Word>(activity, realm, filterKey) {
        override fun footerListener() = WordFooterClickListener()
        override fun onBindRealmViewHolder(holder: ViewHolder, position: Int) {
            val word = realmResults[position]
            holder.wordItemView?.bind(word, activity.searchText)
            holder.wordItemView?.setOnClickListener(WordItemClickListener(this, word))
        }
    }

    /**
     * Definition results bind with the lower-cased query, matching how they were filtered; taps go
     * to DefItemClickListener.
     */
    class BlogRecyclerDefViewAdapter(activity: SearchWordActivity, realm: Realm, filterKey: String) : SearchAdapter<Definition>(activity, realm, filterKey) {
        override fun footerListener() = DefFooterClickListener()
        override fun onBindRealmViewHolder(holder: ViewHolder, position: Int) {
            val definition = realmResults[position]
            holder.wordItemView?.bind(definition, activity.searchText.lowercase())
            holder.wordItemView?.setOnClickListener(DefItemClickListener(this, definition))
        }
    }

    /**
     * Idiom results bind with the raw query; taps open the idiom detail through
     * IdiomItemClickListener.
     */
    class BlogRecyclerIdiomViewAdapter(activity: SearchWordActivity, realm: Realm, filterKey: String) : SearchAdapter<Idiom>(activity, realm, filterKey) {
        override fun footerListener() = IdiomFooterClickListener()
        override fun onBindRealmViewHolder(holder: ViewHolder, position: Int) {
            val idiom = realmResults[position]
            holder.wordItemView?.bind(idiom, activity.searchText)
            holder.wordItemView?.setOnClickListener(IdiomItemClickListener(this, idiom))
        }
    }

    /**
     * Proverb results bind with the raw query; taps open the proverb detail through
     * ProverbItemClickListener.
     */
    class BlogRecyclerProverbViewAdapter(activity: SearchWordActivity, realm: Realm, filterKey: String) : SearchAdapter<Proverb>(activity, realm, filterKey) {
        override fun footerListener() = ProverbFooterClickListener()
        override fun onBindRealmViewHolder(holder: ViewHolder, position: Int) {
            val proverb = realmResults[position]
            holder.wordItemView?.bind(proverb, activity.searchText)
            holder.wordItemView?.setOnClickListener(ProverbItemClickListener(this, proverb))
        }
    }
}
