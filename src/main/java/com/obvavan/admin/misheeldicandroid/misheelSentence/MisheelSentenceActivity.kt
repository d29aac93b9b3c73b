/*
 * Runs the sentence analyser screen and the pieces it shares with its helpers. onCreate opens
 * Realm, builds the word-list adapter and picks the input source. showSentence turns text into
 * tags. A tap on a tag calls showWord, which sends the word to MisheelSentenceAPI.
 * ShowWordSentenceListener then fills the morpheme row and, through setClickedText and
 * adapter.filter, the dictionary list. Realm must be opened before the adapter is built, and it
 * stays open until onDestroy. BlogRealmClickListener also uses it, with !!.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.RealmUtility
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchAdapter
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchViewHolder
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast
import com.obvavan.admin.misheeldicandroid.old.WordItemView
import io.realm.Realm
import java.io.File

/**
 * Returns true only when an active network exists and reports that it is connected or connecting.
 */
fun Activity.isOnline(): Boolean {
    val conMgr = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    return conMgr.activeNetworkInfo != null && conMgr.activeNetworkInfo!!.isConnectedOrConnecting
}
/**
 * Does the same check for a fragment, through its host activity.
 */
fun Fragment.isOnline(): Boolean {
    val conMgr = this.activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    return conMgr.activeNetworkInfo != null && conMgr.activeNetworkInfo!!.isConnectedOrConnecting
}

/**
 * Sentence analyser. The sentence comes from "defaultText", from MisheelSentenceEditTextActivity
 * ("isEditButton"), from a camera picture ("isCameraButton") or, with no extras, from the image that
 * ShareToToast saved as CroppedImage.jpg; images go through the text recogniser. Its words show as
 * tags; a tag tap sends the word to the sentence service and opens the bottom sheet with its
 * morphemes and the dictionary words of the selected one.
 */
class MisheelSentenceActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate and closed in onDestroy. BlogRealmClickListener writes history through
     * it.
     */
    var realm: Realm? = null
    /**
     * Public so that ShowWordSentenceListener and ShowWordItemClickListener can filter it by the
     * chosen morpheme.
     */
    var adapter: BlogRecyclerViewAdapter? = null
    /**
     * Assigned in onCreate; showWord reads it, so tags must not be tapped before onCreate ends.
     */
    lateinit var sheetBehavior: BottomSheetBehavior<View>
    /**
     * Holds the last trimmed text shown as tags; openEditor hands it to the editor as the starting
     * text.
     */
    private var sentence: String = ""
    /**
     * BlogRecyclerViewAdapter passes this to each row's bind, so the value must be set before
     * filter triggers a rebind.
     */
    private var clickedText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_misheel_sentence)
        setSupportActionBar(findViewById<Toolbar>(R.id.misheelSentenceToolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.misheelSentenceToolbarTitle).typeface = Typeface.createFromAsset(assets, "fonts/Noteworthy-Bold.ttf")

        // Realm.init must run before getInstance.
        Realm.init(this)
        realm = Realm.getInstance(RealmUtility.getDefaultConfig())

        sheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.sentence_sheet))
        sheetBehavior.addBottomSheetCallback(MisheelBottomSheetCallback())
        // The third argument is the filter key that RealmSearchAdapter receives.
        adapter = BlogRecyclerViewAdapter(this, realm!!, "word")
        findViewById<RecyclerView>(R.id.sentence_word_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.sentence_word_list).adapter = adapter
        // The same fixed query is applied again in showWord before each request, which replaces
        // any earlier morpheme filter.
        adapter?.filter("eternalculture")

        // Tags flow in three columns; the tags differ in width, so the grid is staggered.
        findViewById<RecyclerView>(R.id.misheel_sentence_view).layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        findViewById<Button>(R.id.sentence_edit_button).setOnClickListener { openEditor() }

        when {
            // The input sources are checked in order: defaultText wins even when a flag is set.
            // With no extras, the saved CroppedImage.jpg is decoded; if the file is absent,
            // readImage gets null and the tag grid stays empty.
            intent.hasExtra("defaultText") -> showSentence(intent.getStringExtra("defaultText") ?: "")
            intent.getBooleanExtra("isEditButton", false) -> openEditor()
            intent.getBooleanExtra("isCameraButton", false) -> takePicture()
            else -> readImage(File(filesDir, "CroppedImage.jpg").takeIf { it.exists() }?.inputStream()?.use { BitmapFactory.decodeStream(it) })
        }
    }

    /**
     * The Realm is closed before super.onDestroy, and nothing here reads it afterwards.
     */
    override fun onDestroy() {
        realm?.close()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * The reply comes back through onActivityResult under EDIT_REQUEST as FINAL_TEXT.
     */
    private fun openEditor() {
        val editIntent = Intent(this, MisheelSentenceEditTextActivity::class.java)
        editIntent.putExtra("EDIT_TEXT", sentence)
        startActivityForResult(editIntent, EDIT_REQUEST)
    }

    private fun takePicture() {
        try {
            // With no output URI, the camera app returns only a small thumbnail Bitmap under the
            // "data" extra. If no app can handle the intent, the exception is caught and a toast
            // is shown.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST)
        } catch (e: Exception) {
            OnuiiToast.makeOnuiiText(applicationContext, "Алдаа гарлаа! Дахин оролдоно уу!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are dropped, so backing out of the editor or the camera
        // leaves the current tags as they are.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == EDIT_REQUEST) showSentence(data.getStringExtra("FINAL_TEXT") ?: "")
        // A safe cast gives null when the extra is missing or is not a Bitmap, and readImage then
        // returns early.
        if (requestCode == CAMERA_REQUEST) readImage(data.extras?.get("data") as? Bitmap)
    }

    /**
     * Reads the picture's text with the recogniser; a missing picture leaves the screen as it is.
     */
    private fun readImage(bitmap: Bitmap?) {
        if (bitmap == null) return
        // Uses the Korean recogniser with rotation 0. The success and failure listeners run on the
        // main thread, so showSentence can touch views directly.
        TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build())
            .process(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener { showSentence(it.text) }
            .addOnFailureListener {
                OnuiiToast.makeOnuiiText(applicationContext, "Алдаа гарлаа! Дахин оролдоно уу!", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Shows each word of the text as a tag.
     */
    fun showSentence(text: String) {
        // Splits on runs of whitespace. For example, "  A  B " becomes "A B" and then the tags
        // ["A","B"]. The isNotEmpty filter drops the single empty piece that splitting "" would
        // give, so blank text yields no tags.
        sentence = text.trim()
        // Position and size stay null until MisheelSentenceAdapter records them on a tap.
        val tags = sentence.split("\\s+".toRegex()).filter { it.isNotEmpty() }.map { SentenceTag(it, null, null, null, null) }
        val tagAdapter = MisheelSentenceAdapter(tags, this)
        tagAdapter.setWordOnClickListener(object : OnRecyclerItemClickListener {
            override fun onItemClick(position: Int, obj: Any?) {
                (obj as? SentenceTag)?.let { showWord(it) }
            }
        })
        // A new adapter replaces the old one on each call, so earlier tags and their recorded
        // bounds are discarded.
        findViewById<RecyclerView>(R.id.misheel_sentence_view).adapter = tagAdapter
    }

    /**
     * Sends the tapped word to the sentence service and opens the sheet under the tag, its arrow
     * pointing at the tag.
     */
    private fun showWord(tag: SentenceTag) {
        val text = tag.text
        // Empty tags and offline devices never reach the service.
        if (text.isNullOrEmpty()) return
        if (!isOnline()) {
            OnuiiToast.makeOnuiiText(applicationContext, "Интэрнэт холболтоо шалгана уу!", Toast.LENGTH_SHORT).show()
            return
        }
        // Resets the sheet for the new word: it clears the previous morphemes and shows the
        // spinner until ShowWordLoadingRunnable hides it.
        findViewById<CoordinatorLayout>(R.id.sentence_bottom_sheet).visibility = View.VISIBLE
        findViewById<TextView>(R.id.sentence_sheet_text).text = text
        findViewById<RecyclerView>(R.id.misheel_sentence_view2).adapter = null
        findViewById<ProgressBar>(R.id.sentence_loadingBar).visibility = View.VISIBLE
        adapter?.filter("eternalculture")

        val bundle = Bundle()
        bundle.putString("text", text)
        FirebaseEvent(this).sendFirebaseEvent("MisheelSentenceNLP_send_click", bundle)
        // The call returns asynchronously; the result goes to ShowWordSentenceListener.
        MisheelSentenceAPI.callSentenceAPI(text, ShowWordSentenceListener(this))

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The peek reaches from the screen bottom up to 15dp below the tag. For example, with
        // height 1920, yPos 400, tag height 100 and density 3, the peek is 1920-500+45=1465, above
        // the 450 minimum, so the arrow shows. A tag at yPos 1800 gives 65, so the peek becomes
        // 450 and the arrow is hidden.
        var peek = displayMetrics.heightPixels - ((tag.yPos ?: 0) + (tag.height ?: 0)) + 15 * displayMetrics.density
        val min = 150 * displayMetrics.density
        val arrow = findViewById<ImageView>(R.id.tooltip_nav_up)
        arrow.visibility = if (peek < min) View.GONE else View.VISIBLE
        if (peek < min) peek = min
        sheetBehavior.peekHeight = peek.toInt()
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // Centres the arrow on the tag, shifted left by 12.5dp. For example, xPos 300, width 200
        // and density 3 give 300+100-37.5=362.5. The width is halved in integer division, so a
        // width of 201 also adds 100.
        arrow.x = (tag.xPos ?: 0) + (tag.width ?: 0) / 2 - 12.5f * displayMetrics.density
    }

    /**
     * The selected morpheme: the word list below it is filtered by it.
     */
    fun setClickedText(text: String) {
        // Callers set this before calling adapter.filter, so rows rebound by the filter already
        // see the new morpheme.
        clickedText = text
        findViewById<TextView>(R.id.sentence_clicked_text).text = text
    }

    /**
     * Dictionary words that match the selected morpheme. A tap writes history and opens the word.
     */
    class BlogRecyclerViewAdapter(val activity: MisheelSentenceActivity, realm: Realm, filterKey: String)
        : RealmSearchAdapter<Word, BlogRecyclerViewAdapter.ViewHolder>(activity, realm, filterKey) {

        override fun onCreateRealmViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            // Word rows are WordItemView instances; only the footer uses the other ViewHolder
            // constructor.
            return ViewHolder(WordItemView(viewGroup.context))
        }

        override fun onBindRealmViewHolder(viewHolder: ViewHolder, position: Int) {
            // realmResults comes from RealmSearchAdapter and holds the rows matching the current
            // filter.
            val word = realmResults[position]
            viewHolder.wordItemView?.bind(word, activity.clickedText)
            // A fresh listener is made on each bind, so a recycled row always opens the word it
            // now shows.
            viewHolder.wordItemView?.setOnClickListener(BlogRealmClickListener(activity, word))
        }

        override fun onCreateFooterViewHolder(viewGroup: ViewGroup): ViewHolder {
            // The root of footer_view must be a FrameLayout, or the cast throws.
            val v = inflater.inflate(R.layout.footer_view, viewGroup, false)
            return ViewHolder(v as FrameLayout, v.findViewById(R.id.footer_text_view))
        }

        override fun onBindFooterViewHolder(viewHolder: ViewHolder, index: Int) {
            super.onBindFooterViewHolder(viewHolder, index)
            viewHolder.itemView.setOnClickListener(BlogFooterClickListener())
        }

        class ViewHolder : RealmSearchViewHolder {
            var wordItemView: WordItemView? = null

            constructor(container: FrameLayout, footerTextView: TextView) : super(container, footerTextView)

            /**
             * wordItemView stays null for footer holders, which is why the bind code uses ?.
             */
            constructor(wordItemView: WordItemView) : super(wordItemView) {
                this.wordItemView = wordItemView
            }
        }
    }

    companion object {
        /**
         * These request codes let onActivityResult tell editor results from camera results.
         */
        const val EDIT_REQUEST = 1
        const val CAMERA_REQUEST = 2
    }
}
