/*
 * Couples a WebView with a bottom sheet of dictionary results. A page loads from the intent or the
 * address bar. After each load, an injected script catches clicks, works out the word under the
 * finger and calls back into Kotlin through a JavaScript bridge. The sheet's list is a
 * RealmSearchAdapter over words whose word field contains the chosen text. The Realm instance
 * lives from onCreate to onDestroy.
 */
package com.obvavan.admin.misheeldicandroid.misheelWeb

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.RealmUtility
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchAdapter
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchViewHolder
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.old.WordItemView
import io.realm.Realm

/**
 * In-app reader: shows WEB_URL in a WebView (an empty WEB_URL leaves the address bar to the user).
 * Injected JavaScript reports a tapped word with its place through the "MisheelWeb" bridge, which
 * posts a WordTapRunnable; the sheet then shows the word's morphemes and dictionary words. Links
 * are followed only when ALLOW_LINK (default true).
 */
class MisheelWebActivity : AppCompatActivity() {
    /**
     * Set when a link navigation is let through, and cleared when any page finishes loading.
     */
    var clicked = false
    /**
     * While true, shouldOverrideUrlLoading cancels every navigation that is not a redirect.
     */
    var wordClicked = false
    /**
     * Read once from the intent. It decides whether links may load here, and, through the injected
     * script, whether a link click is left to the link.
     */
    var allowLink = true
    lateinit var sheetBehavior: BottomSheetBehavior<View>
    var adapter: BlogRecyclerViewAdapter? = null
    var realm: Realm? = null
    /**
     * Passed to every word row's bind; only setClickedText changes it.
     */
    private var clickedText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_misheel_web)
        setSupportActionBar(findViewById<Toolbar>(R.id.misheelWebToolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.misheelWebToolbarTitle).typeface = Typeface.createFromAsset(assets, "fonts/Noteworthy-Bold.ttf")

        Realm.init(this)
        realm = Realm.getInstance(RealmUtility.getDefaultConfig())
        allowLink = intent.getBooleanExtra("ALLOW_LINK", true)

        sheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.sentence_sheet))
        sheetBehavior.addBottomSheetCallback(BottomSheetStateListener())
        adapter = BlogRecyclerViewAdapter(this, realm!!, "word")
        findViewById<RecyclerView>(R.id.sentence_word_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.sentence_word_list).adapter = adapter
        // Fills the list once with a fixed literal before any word has been chosen.
        adapter?.filter("eternalculture")

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // This name must match the MisheelWeb object the injected script calls; renaming only one
        // of them stops taps from arriving.
        webView.addJavascriptInterface(WordTapBridge(), "MisheelWeb")
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Redirects always go through; a followed link blocks word taps until it loads.
                if (request.isRedirect) return false
                // Returning true cancels the load, so a blocked link leaves the current page
                // showing.
                if (!allowLink || wordClicked) return true
                clicked = true
                // The address bar shows the link target before the WebView loads it itself, which
                // return false allows.
                findViewById<EditText>(R.id.web_address).setText(request.url.toString())
                return false
            }

            override fun onPageFinished(view: WebView, url: String?) {
                clicked = false
                // The script is injected after every load because a new document loses the
                // listener. Its own flag stops a second listener if this fires twice for one
                // document. ALLOW_LINK is replaced with the literal true or false.
                view.evaluateJavascript(TAP_SCRIPT.replace("ALLOW_LINK", allowLink.toString()), EvaluateJsCallback)
            }
        }

        val address = findViewById<EditText>(R.id.web_address)
        address.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                loadPage(v.text.toString())
                true
            } else false
        }
        val url = intent.getStringExtra("WEB_URL") ?: ""
        address.setText(url)
        if (url.isNotEmpty()) loadPage(url)
    }

    override fun onDestroy() {
        // Releases the Realm opened in onCreate before the activity is torn down.
        realm?.close()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webView)
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    private fun loadPage(text: String) {
        val url = text.trim()
        if (url.isEmpty()) return
        findViewById<WebView>(R.id.webView).loadUrl(if (url.contains("://")) url else "http://$url")
    }

    /**
     * The tapped text, shown at the top of the sheet.
     */
    fun setWebViewText(text: String) {
        findViewById<TextView>(R.id.sentence_sheet_text).text = text
    }

    /**
     * The selected morpheme: the word list below it is filtered by it.
     */
    fun setClickedText(text: String) {
        // Rows bound after this call receive the new text through clickedText.
        clickedText = text
        findViewById<TextView>(R.id.sentence_clicked_text).text = text
    }

    /**
     * The page script calls onWordTap("text,x,y,width,height") on a background thread.
     */
    inner class WordTapBridge {
        /**
         * Without this annotation the method is not visible to page JavaScript. The raw
         * comma-joined string is passed on unparsed.
         */
        @JavascriptInterface
        fun onWordTap(with: String) {
            Handler(Looper.getMainLooper()).post(WordTapRunnable(this@MisheelWebActivity, with))
        }
    }

    /**
     * Dictionary words that match the selected morpheme. A tap writes history and opens the word.
     */
    class BlogRecyclerViewAdapter(val activity: MisheelWebActivity, realm: Realm, filterKey: String)
        : RealmSearchAdapter<Word, BlogRecyclerViewAdapter.ViewHolder>(activity, realm, filterKey) {

        override fun onCreateRealmViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            return ViewHolder(WordItemView(viewGroup.context))
        }

        override fun onBindRealmViewHolder(viewHolder: ViewHolder, i: Int) {
            val word = realmResults[i]
            viewHolder.wordItemView?.bind(word, activity.clickedText)
            // The listener is set anew on each bind because holders are reused for other words.
            viewHolder.wordItemView?.setOnClickListener(WordClickListener(this, word))
        }

        override fun onCreateFooterViewHolder(viewGroup: ViewGroup): ViewHolder {
            val v = inflater.inflate(R.layout.footer_view, viewGroup, false)
            // The footer layout's root must be a FrameLayout holding footer_text_view, or this
            // cast fails.
            return ViewHolder(v as FrameLayout, v.findViewById(R.id.footer_text_view))
        }

        override fun onBindFooterViewHolder(viewHolder: ViewHolder, index: Int) {
            super.onBindFooterViewHolder(viewHolder, index)
            viewHolder.itemView.setOnClickListener(FooterClickListener())
        }

        class ViewHolder : RealmSearchViewHolder {
            /**
             * This is null for the footer holder, which is why binding uses ?. on it.
             */
            var wordItemView: WordItemView? = null

            constructor(container: FrameLayout, footerTextView: TextView) : super(container, footerTextView)

            constructor(wordItemView: WordItemView) : super(wordItemView) {
                this.wordItemView = wordItemView
            }
        }
    }

    /**
     * TAP_SCRIPT's click listener runs in the capture phase. caretRangeFromPoint gives the text
     * node and offset under the tap; nodeType 3 means a text node. For "the cat sat" tapped at
     * offset 5, s walks back to 4 and f forward to 7, giving "cat". The listed punctuation, commas
     * included, is stripped, so the message always has five comma-separated fields. A word made
     * only of punctuation sends nothing. When links are not allowed, a link click is cancelled
     * with preventDefault.
     */
    companion object {
        /**
         * Reports the word under a tap (split at white space, punctuation dropped) with its box in
         * CSS px; a link tap is left to the link when links are allowed.
         */
        const val TAP_SCRIPT = """(function(){if(window.misheelTap)return;window.misheelTap=1;
document.addEventListener('click',function(e){var a=e.target.closest?e.target.closest('a'):null;
if(a&&ALLOW_LINK)return;var r=document.caretRangeFromPoint(e.clientX,e.clientY);
if(!r||r.startContainer.nodeType!=3)return;var n=r.startContainer,t=n.textContent,s=r.startOffset,f=s;
while(s>0&&!/\s/.test(t[s-1]))s--;while(f<t.length&&!/\s/.test(t[f]))f++;
var w=t.substring(s,f).replace(/[.,!?;:"'()\[\]]/g,'');if(!w)return;
r.setStart(n,s);r.setEnd(n,f);var b=r.getBoundingClientRect();if(a)e.preventDefault();
MisheelWeb.onWordTap(w+','+b.left+','+b.top+','+b.width+','+b.height);},true);})();"""
    }
}
