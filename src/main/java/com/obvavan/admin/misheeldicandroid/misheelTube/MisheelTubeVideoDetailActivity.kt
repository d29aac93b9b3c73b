/*
 * Plays the YoutubeVideo passed in the intent and, from player position callbacks, shows the
 * matching subtitle line from Firestore as a row of tappable word tags with its translation
 * beneath. Tapping a tag hands control to SentenceItemClickListener, which reaches back into this
 * activity's public player, adapter and sheetBehavior and its setters to fill the bottom sheet.
 * The Realm-backed word adapter reads clickedText whenever it binds a row. Realm is opened in
 * onCreate and closed in onDestroy, after the player view is released.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.moonmonkeylabs.realmsearchview.RealmSearchAdapter
import co.moonmonkeylabs.realmsearchview.RealmSearchViewHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.firestore.FirebaseFirestore
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.RealmUtility
import com.obvavan.admin.misheeldicandroid.misheelSentence.MisheelSentenceAdapter
import com.obvavan.admin.misheeldicandroid.misheelSentence.SentenceTag
import com.obvavan.admin.misheeldicandroid.misheelTube.subtitle.Subtitle
import com.obvavan.admin.misheeldicandroid.misheelTube.subtitle.SubtitleDoc
import com.obvavan.admin.misheeldicandroid.misheelTube.subtitle.Time
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.old.WordItemView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import io.realm.Realm

/**
 * Trims characters up to ' ' from both ends, then collapses every whitespace run to one space; "
 * a \t b\n" becomes "a b". Subtitle text is split on single spaces after this, so no empty words
 * appear, except that blank text yields one "" element.
 */
fun String.removeMultipleSpace() : String {
    return this.trim { it <= ' ' }.replace("\\s+".toRegex(), " ")
}

/**
 * Plays SELECTED_VIDEO and shows the subtitle line at the player's position as word tags. A tag
 * tap (SentenceItemClickListener) pauses the player and looks the word up in the bottom sheet.
 * Subtitles are the "Subtitles" documents under the video's document, in "order".
 */
class MisheelTubeVideoDetailActivity : AppCompatActivity() {
    /**
     * Null until onReady runs, so a tag tapped before then does not pause anything.
     */
    var youTubePlayer: YouTubePlayer? = null
    /**
     * Filtered by SentenceItemClickListener with the selected morpheme.
     */
    var adapter: BlogRecyclerViewAdapter? = null
    /**
     * RealmWordClickListener writes word history through this instance while the activity is
     * alive.
     */
    var realm: Realm? = null
    /**
     * Assigned in onCreate before the player listener is added, so it is set before any tag can be
     * tapped.
     */
    lateinit var sheetBehavior: BottomSheetBehavior<LinearLayout>
    /**
     * Kept in Firestore "order" sequence; when ranges overlap, showSubtitleAt takes the earliest.
     */
    var subtitles = ArrayList<Subtitle>()
    /**
     * Compared by identity so the tag list is rebuilt only when the active line changes; null
     * means no line is shown.
     */
    var currentSubtitle: Subtitle? = null
    /**
     * Kept so the subtitles can be matched at once if Firestore answers after playback has
     * started.
     */
    var currentSecond = 0f
    /**
     * Passed to every WordItemView bind, so set it before filtering rebinds the rows.
     */
    private var clickedText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_misheel_tube_video_detail)
        // A missing extra makes this cast throw, ending onCreate.
        val video = intent.getSerializableExtra("SELECTED_VIDEO") as YoutubeVideo
        findViewById<TextView>(R.id.tube_detail_title).text = video.title

        realm = Realm.getInstance(RealmUtility.getDefaultConfig())
        // "word" is the filterKey given to RealmSearchAdapter for matching filter queries.
        adapter = BlogRecyclerViewAdapter(this, realm!!, "word")
        findViewById<RecyclerView>(R.id.tube_word_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.tube_word_list).adapter = adapter
        sheetBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.tube_sheet))
        findViewById<RecyclerView>(R.id.tube_subtitle_tags).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        findViewById<YouTubePlayerView>(R.id.tube_player_view).addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(player: YouTubePlayer) {
                youTubePlayer = player
                // Playback always starts from 0 seconds.
                player.loadVideo(video.id, 0f)
            }

            override fun onCurrentSecond(player: YouTubePlayer, second: Float) {
                currentSecond = second
                // Runs on every progress tick; cheap when the line is unchanged because
                // showSubtitleAt returns early.
                showSubtitleAt(second)
            }
        })

        // Path is Tube/{parentDocumentId}/Videos/{documentId}.
        val videoDocument = FirebaseFirestore.getInstance().collection("Tube").document(video.parentDocumentId)
                .collection("Videos").document(video.documentId)
        videoDocument.collection("Subtitles").orderBy("order").get()
                .addOnSuccessListener { result ->
                    result.documents.forEach {
                        // A document that maps to null is skipped rather than stopping the loop.
                        val doc = it.toObject(SubtitleDoc::class.java) ?: return@forEach
                        subtitles.add(Subtitle(doc.order, it.id, Time(doc.start), Time(doc.end),
                                ArrayList(doc.text.removeMultipleSpace().split(" ")), doc.translation))
                    }
                    // Progress ticks before this point saw an empty list, so the current position
                    // is matched again now.
                    showSubtitleAt(currentSecond)
                }
                .addOnFailureListener(SubtitleFailureListener)
        // Opening the screen counts one view of the video.
        videoDocument.get().addOnCompleteListener(ViewCountCompleteListener(videoDocument)).addOnFailureListener(ViewCountFailureListener)
    }

    /**
     * Shows the line whose [start, end) holds the position; between lines nothing is shown.
     */
    fun showSubtitleAt(second: Float) {
        // With lines [0, 2.5) and [2.5, 5), second 2.5 selects the second line and second 5
        // selects none.
        val line = subtitles.firstOrNull { second >= it.startTime.timeInSeconds && second < it.endTime.timeInSeconds }
        // Between lines null === null, so the row is cleared only once.
        if (line === currentSubtitle) return
        currentSubtitle = line
        // A null line gives an empty tag list, which empties the row.
        val tagAdapter = MisheelSentenceAdapter(line?.textArray?.map { SentenceTag(it) } ?: listOf(), this)
        tagAdapter.setWordOnClickListener(SentenceItemClickListener(this))
        findViewById<RecyclerView>(R.id.tube_subtitle_tags).adapter = tagAdapter
        findViewById<TextView>(R.id.tube_subtitle_translation).text = line?.translation ?: ""
    }

    fun setWebViewText(text: String) {
        findViewById<TextView>(R.id.tube_sheet_text).text = text
    }

    fun setClickedText(text: String) {
        clickedText = text
        findViewById<TextView>(R.id.tube_sheet_clicked_text).text = text
    }

    override fun onDestroy() {
        findViewById<YouTubePlayerView>(R.id.tube_player_view).release()
        realm?.close()
        super.onDestroy()
    }

    /**
     * Dictionary words of the bottom sheet, filtered by the selected morpheme.
     */
    class BlogRecyclerViewAdapter(var activity: MisheelTubeVideoDetailActivity?, realm: Realm, filterKey: String)
        : RealmSearchAdapter<Word, BlogRecyclerViewAdapter.ViewHolder>(activity, realm, filterKey) {

        override fun onCreateRealmViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(WordItemView(viewGroup.context))
        }

        override fun onBindRealmViewHolder(viewHolder: ViewHolder, position: Int) {
            // Any bound row hides the no-result layout, which SentenceItemClickListener shows
            // before filtering; it stays visible only when the filter matches nothing.
            activity?.findViewById<LinearLayout>(R.id.noResultLayoutView2)?.visibility = View.GONE
            val blog = realmResults[position]
            // Falls back to "" when the activity reference is null.
            viewHolder.wordItemView?.bind(blog, activity?.clickedText ?: "")
            viewHolder.wordItemView?.setOnClickListener(RealmWordClickListener(this, blog))
        }

        override fun onCreateFooterViewHolder(viewGroup: ViewGroup): ViewHolder {
            val view = inflater.inflate(R.layout.footer_view, viewGroup, false)
            // The footer_view root must be a FrameLayout, or this cast throws.
            return ViewHolder(view as FrameLayout, view.findViewById(R.id.footer_text_view))
        }

        override fun onBindFooterViewHolder(viewHolder: ViewHolder, position: Int) {
            super.onBindFooterViewHolder(viewHolder, position)
            viewHolder.itemView.setOnClickListener(FooterViewClickListener())
        }

        /**
         * The footer constructor leaves wordItemView null; only the word constructor sets it.
         */
        class ViewHolder : RealmSearchViewHolder {
            var wordItemView: WordItemView? = null

            constructor(container: FrameLayout, footerTextView: TextView) : super(container, footerTextView)

            constructor(wordItemView: WordItemView) : super(wordItemView) {
                this.wordItemView = wordItemView
            }
        }
    }
}
