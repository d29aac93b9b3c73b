/*
 * Runs a swipeable flashcard study session over a list of Flashcard objects passed in through the
 * launching intent. The cards are shown in a Koloda deck through KolodaSampleAdapter. Swiping or
 * pressing right counts a card as learned and advances the progress bar. Swiping left queues the
 * card in unlearnedData, and once the last card of a pass is handled the deck is rebuilt from that
 * queue, so each later pass covers only the cards still unlearned. Tapping a card flips it between
 * word and definition, with the shared flipped flag tracking which side is up, and the voice
 * button plays a recorded pronunciation through MediaPlayer or hands the word to ListenText on a
 * background task.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.google.android.gms.ads.AdRequest
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.newSource.ListenText.ListenText
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener
import com.yalantis.library.KolodaListener

import java.util.Collections
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_flashcards.*

import me.grantland.widget.AutofitTextView

class FlashcardsActivity : AppCompatActivity() {

    /**
     * Kept so the tap handler can log its view count; the deck reaches the same object through
     * koloda.adapter.
     */
    private var adapter: KolodaSampleAdapter? = null

    /**
     * A single flag for the whole deck, not one per card; both swipe actions reset it to false so
     * the next tap plays the forward flip.
     */
    var flipped = false
    var showOutOf = false
    /**
     * The setter shows the empty-state layout and hides the swipe buttons when the list is empty,
     * while a non-empty list only hides the empty layout. Because it touches views, data may only
     * be assigned after setContentView; the initial value does not run the setter.
     */
    var data = ArrayList<Flashcard>(); set(value) {
        field = value
        if (value.size == 0) {
            emptyLayout.visibility = View.VISIBLE
            buttonsLayout.visibility = View.GONE
        } else {
            emptyLayout.visibility = View.GONE
        }
    }
    var originalData = ArrayList<Flashcard>()
    /**
     * Cards swiped left during the current pass, in swipe order; it is copied into data at the end
     * of the pass and then cleared.
     */
    var unlearnedData = ArrayList<Flashcard>()
    /**
     * Size of the deck as first received; it stays fixed as both the progress bar maximum and the
     * total shown in the subtitle.
     */
    var totalWordCount = 0
    /**
     * The setter mirrors the count into the progress bar, so zeroing it in shuffleAllData also
     * empties the bar.
     */
    var totalLearned = 0; set(value) {
        field = value
        flashcardProgress.progress = value
    }

    /**
     * Holds the most recent helper created by ConnectionVoice.
     */
    private var listeningText: ListenText? = null
    /**
     * Replaced by a new instance on each playAudio call, because killMediaPlayer releases the old
     * one.
     */
    private var mediaPlayer = MediaPlayer()
    /**
     * The layout is set and the deck listener and buttons are wired before data is assigned,
     * because data's setter touches views. The safe cast turns a wrongly typed "objects" extra
     * into an empty list, and the adapter is created only once data holds the received list.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flashcards)
        activity_flashcards.background.alpha = 80
        toolbarFlashcard.setNavigationIcon(R.mipmap.previous)
        setSupportActionBar(toolbarFlashcard)
        initializeDeck()
        setUpCLickListeners()

        val bundle = intent.getBundleExtra("Data")
        data = bundle.getSerializable("objects") as? ArrayList<Flashcard> ?: ArrayList()
        // A separate copy, so later in-place shuffles of data do not reorder it.
        originalData = ArrayList(data)
        titleView.text = bundle.getString("title")
        totalWordCount = data.size
        flashcardProgress.max = totalWordCount
        subtitleView.text = "$totalWordCount сурах үгс"
        fillData()
        val adRequest = AdRequest.Builder().build()
        flashcardAdView.loadAd(adRequest)
    }

    override fun onStart() {
        super.onStart()
        // The listener removes itself on the first layout pass, so it runs once per onStart; the
        // version check picks the removal method that exists on the device's API level.
        activity_flashcards.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            @SuppressLint("NewApi")
            override fun onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity_flashcards.viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    activity_flashcards.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
            }
        })
    }

    /**
     * Finishes the activity directly without calling super.
     */
    override fun onBackPressed() {
        Log.d("CDA", "onBackPressed Called")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun initializeDeck() {
        koloda.setKolodaListener(object : KolodaListener {
            internal var cardsSwiped = 0

            // Button presses and swipes in the same direction share one handler, so both paths
            // count the card the same way.
            override fun onClickLeft(position: Int) {
                this@FlashcardsActivity.leftButtonAction(position)
            }

            override fun onClickRight(position: Int) {
                this@FlashcardsActivity.rightButtonAction(position)
            }

            override fun onCardSwipedLeft(position: Int) {
                this@FlashcardsActivity.leftButtonAction(position)
            }

            override fun onCardSwipedRight(position: Int) {
                this@FlashcardsActivity.rightButtonAction(position)
            }

            override fun onEmptyDeck() {
                Log.d("deck", "empty")
            }

            // Picks the flip direction from flipped. When the back is showing, it plays the
            // reverse flip and hides the definition at once; otherwise it plays the forward flip
            // and hides the word and voice button. The side being revealed appears only after the
            // 300 ms timer, whose callback runs on a background thread, hence runOnUiThread.
            override fun onCardSingleTap(position: Int, card: View) {
                Log.d("current CardView", adapter?.dataView?.size.toString())
                Log.d("current position", position.toString())
                val viewFront = card.findViewById<CardView>(R.id.cardView).findViewById<AutofitTextView>(R.id.wordTextView)
                Log.d("current text", viewFront.text.toString())
                val rotation = FlipAnimation(card.findViewById<CardView>(R.id.cardView), card.findViewById<CardView>(R.id.cardView), 400)
                val reverseRotation = FlipAnimation(card.findViewById<CardView>(R.id.cardView), card.findViewById<CardView>(R.id.cardView), 400,false)
                if (flipped) {
                    card.findViewById<CardView>(R.id.cardView).startAnimation(reverseRotation)

                    card.findViewById<CardView>(R.id.cardView).findViewById<TextView>(R.id.defTextView).visibility = View.GONE
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // One-shot: cancelling ends the timer's thread
                            timer.cancel()
                            this@FlashcardsActivity.runOnUiThread(Runnable {
                                card.findViewById<CardView>(R.id.cardView).findViewById<AutofitTextView>(R.id.wordTextView).visibility = View.VISIBLE
                                card.findViewById<CardView>(R.id.cardView).findViewById<Button>(R.id.voiceButton).visibility = View.VISIBLE
                            })
                        }
                    }, 300)
                } else {
                    card.findViewById<CardView>(R.id.cardView).startAnimation(rotation)

                    card.findViewById<CardView>(R.id.cardView).findViewById<AutofitTextView>(R.id.wordTextView).visibility = View.GONE
                    card.findViewById<CardView>(R.id.cardView).findViewById<Button>(R.id.voiceButton).visibility = View.GONE
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // One-shot: cancelling ends the timer's thread
                            timer.cancel()
                            this@FlashcardsActivity.runOnUiThread(Runnable {
                                card.findViewById<CardView>(R.id.cardView).findViewById<TextView>(R.id.defTextView).visibility = View.VISIBLE
                            })
                        }
                    }, 300)
                }

                // Toggled after both branches are scheduled, so the check above sees the side that
                // was up when the card was tapped.
                flipped = !flipped


            }

            override fun onNewTopCard(position: Int, card: View) {

            }


        })
    }

    private fun fillData() {
        // Uses the recorded URL only when hasPron is set and the URL is neither empty nor the
        // literal text "null"; otherwise the front text goes to ConnectionVoice. Items that are
        // not a Flashcard are ignored.
        val listener = object: OnRecyclerItemClickListener {
            override fun onItemClick(position: Int, item: Any?) {
                val flashcard = item as? Flashcard
                if (flashcard != null) {
                    if (flashcard.hasPron && flashcard.pronUrl.isNotEmpty() && flashcard.pronUrl != "null") {
                        Log.d("playingItem", flashcard.pronUrl)
                        this@FlashcardsActivity.playAudio(url = flashcard.pronUrl)
                    } else {
                        Log.d("playingText", flashcard.frontText)
                        ConnectionVoice(flashcard.frontText).execute()
                    }
                }
            }
        }

        // The adapter receives the list object that data holds at this moment; later deck swaps
        // reach it through setData.
        adapter = KolodaSampleAdapter(this, data, listener)
        koloda.adapter = adapter
        koloda.setNeedCircleLoading(false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_flashcard, menu)
        val shuffleMenuItem = menu.getItem(0)
        val icon = shuffleMenuItem.icon
        // mutate() gives this item its own drawable state, so the gray tint does not spread to
        // other users of the same icon. getItem(0) relies on the shuffle action being first in
        // menu_flashcard.
        icon.mutate()
        icon.setColorFilter(resources.getColor(R.color.misheelDarkGray), PorterDuff.Mode.SRC_IN)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_shuffle -> {
                // An empty deck is not shuffled, but the event still counts as handled.
                if (data.size == 0) {
                    return true
                }
                shuffleAllData()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Treats the card at position + 1 as the one swiped away and queues it for the next pass. A
     * pass ends when position equals data.size - 2, meaning the card at the last index was
     * handled; with 5 cards, position 3 selects index 4 and triggers the rebuild. The queue is
     * copied before it is cleared, so data does not share the list that gets emptied.
     */
    fun leftButtonAction(position: Int) {
        flipped = false
        Log.d("position", position.toString())
        Log.d("childCount", koloda.childCount.toString())
        val card = data[position+1]
        unlearnedData.add(card)
        if (position == data.size - 2) {
            Log.d("filled", "data")
            data = ArrayList(unlearnedData)
            unlearnedData.clear()
            (koloda.adapter as? KolodaSampleAdapter)?.setData(data)
            koloda.reloadAdapterData()
        }
    }

    /**
     * Counts the card as learned, sets showOutOf, and rewrites the subtitle with both counts. It
     * uses the same end-of-pass test as leftButtonAction but queues nothing, so a pass in which
     * every card went right rebuilds an empty deck, and data's setter then shows the empty layout.
     */
    fun rightButtonAction(position: Int) {
        flipped = false
        showOutOf = true
        Log.d("position", position.toString())
        Log.d("childCount", koloda.childCount.toString())
        totalLearned++
        subtitleView.text = "$totalWordCount үгээс $totalLearned-г сурсан"

        if (position == data.size - 2) {
            Log.d("filled", "data")
            data = ArrayList(unlearnedData)
            unlearnedData.clear()
            (koloda.adapter as? KolodaSampleAdapter)?.setData(data)
            koloda.reloadAdapterData()

        }
    }

    /**
     * Zeroes learned progress and the unlearned queue, then shuffles the current deck in place.
     * After a rebuild, this deck holds only the remaining unlearned cards, not the full received
     * list, while totalWordCount keeps the original size.
     */
    private fun shuffleAllData() {
        totalLearned = 0
        subtitleView.text = "$totalWordCount сурах үгс"
        unlearnedData.clear()
        Collections.shuffle(data)
        (koloda.adapter as? KolodaSampleAdapter)?.setData(data)
        koloda.reloadAdapterData()
    }

    // Set Click Listeners on all buttons
    private fun setUpCLickListeners() {
        // The buttons drive the deck, which reports back through onClickLeft and onClickRight in
        // initializeDeck's listener.
        dislike.setOnClickListener { koloda.onClickLeft() }
        like.setOnClickListener { koloda.onClickRight() }
    }

    // Stops any current playback and plays audio from the given URL
    private fun playAudio(url: String) {
        // A blank URL only stops the current player. Playback starts from the prepared listener.
        // On completion the player is stopped and reset but not released, so the next call's
        // killMediaPlayer releases it. Setup errors, such as a bad data source, are printed and
        // playback is skipped.
        killMediaPlayer()
        if (url.trim().isNotEmpty()) {
            try {
                mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(url)
                // prepareAsync() loads the stream off the UI thread; playback starts once it is
                // prepared.
                mediaPlayer.setOnPreparedListener { it.start() }
                mediaPlayer.prepareAsync()

                mediaPlayer.setOnCompletionListener({ mediaPlayer ->
                    mediaPlayer.stop()
                    mediaPlayer.reset()
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * After release the player cannot be reused, which is why playAudio builds a new one.
     */
    private fun killMediaPlayer() {
        mediaPlayer.stop()
        mediaPlayer.release()
    }

    /**
     * Builds a ListenText for the card's front text and calls getVoice off the UI thread. The
     * returned empty string is not used, and onPreExecute adds nothing beyond the superclass.
     */
    private inner class ConnectionVoice(val text: String) : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): String {
            listeningText = ListenText(this@FlashcardsActivity, true, text)
            listeningText?.getVoice()
            return ""
        }
    }


}
