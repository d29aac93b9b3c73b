/*
 * Lists verbs from the Realm dictionary and narrows them as the user types. The search bar's
 * watcher trims the text, toggles the clear button and hands the text to the adapter, which
 * re-queries Realm and redraws. The activity owns the Realm instance and the adapter reaches it
 * through its activity reference, so realm must be open before the first filter call.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Grammar

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.RealmUtility
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.old.WordItemView

import io.realm.Realm
import io.realm.Sort

/**
 * Searchable list of the bundled verbs (word type "Үйл үг"). A row opens the verb's conjugations
 * through VerbListWordClickListener.
 */
class VerbListActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the adapter's first query, which dereferences it with !!.
     */
    var realm: Realm? = null
    var adapter: BlogRecyclerViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verb_list)

        val toolbar = findViewById<Toolbar>(R.id.lessonsVerbToolbar)
        toolbar.setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.lessonsVerbToolbarTitle).typeface = Typeface.createFromAsset(assets, "fonts/Noteworthy-Bold.ttf")

        // Realm.init must run before getInstance. The shared configuration opens the same
        // dictionary file the rest of the app uses.
        Realm.init(this)
        realm = Realm.getInstance(RealmUtility.getDefaultConfig())

        adapter = BlogRecyclerViewAdapter(this)
        val recyclerView = findViewById<RecyclerView>(R.id.lessonsVerbRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // The first query uses an empty keyword, so every verb is listed and the no-result view is
        // set before any typing.
        adapter?.filter("")

        val searchBar = findViewById<EditText>(R.id.lessonsVerbSearchbar)
        val deleteButton = findViewById<ImageButton>(R.id.lessonsVerbDeleteButton)
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString().trim()
                // Whitespace-only input trims to empty, which hides the clear button and lists
                // every verb again.
                deleteButton.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
                adapter?.filter(keyword)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Clearing the text fires afterTextChanged, which refilters with an empty keyword.
        deleteButton.setOnClickListener { searchBar.setText("") }

        findViewById<AdView>(R.id.lessonsVerbAdView).loadAd(AdRequest.Builder().build())
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Verb rows followed by one footer row that shows how many verbs are listed.
     */
    class BlogRecyclerViewAdapter(val activity: VerbListActivity) : RecyclerView.Adapter<BlogRecyclerViewAdapter.ViewHolder>() {
        private var words: List<Word> = listOf()
        /**
         * Kept so every verb row is bound together with the keyword that produced it.
         */
        private var searchText = ""

        // An empty input lists every verb; otherwise the verbs whose word contains the input.
        fun filter(input: String) {
            searchText = input
            // Both conditions are substring matches. The word match here is case-sensitive, unlike
            // the search in RealmSearchAdapter.
            var query = activity.realm!!.where(Word::class.java).contains("wordType", "Үйл үг")
            if (input.isNotEmpty()) {
                query = query.contains("word", input)
            }
            // The sorted results replace the whole list, and notifyDataSetChanged below redraws
            // every row.
            words = query.sort("word", Sort.ASCENDING).findAll()
            // The no-result view shows when zero verbs match. The footer row still follows it,
            // counting 0.
            activity.findViewById<View>(R.id.lessonsVerbNoResult).visibility = if (words.isEmpty()) View.VISIBLE else View.GONE
            notifyDataSetChanged()
        }

        /**
         * One extra row is added for the footer. For example, 3 verbs give 4 rows: positions 0 to
         * 2 are verbs and position 3 is the footer.
         */
        override fun getItemCount(): Int = words.size + 1

        override fun getItemViewType(position: Int): Int = if (position == words.size) 1 else 0

        /**
         * View type 1 is the footer, inflated from XML. Verb rows are WordItemView instances built
         * in code, which the cast in onBindViewHolder relies on.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            if (viewType == 1) {
                return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.footer_view, parent, false))
            }
            return ViewHolder(WordItemView(parent.context))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (position == words.size) {
                holder.itemView.findViewById<TextView>(R.id.footer_text_view).text = "Нийт ${words.size} үйл үг"
                holder.itemView.setOnClickListener(VerbListFooterClickListener())
                return
            }
            val blog = words[position]
            (holder.itemView as WordItemView).bind(blog, searchText)
            // The listener is set anew on every bind because holders are reused for other words.
            holder.itemView.setOnClickListener(VerbListWordClickListener(this, blog))
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }
}
