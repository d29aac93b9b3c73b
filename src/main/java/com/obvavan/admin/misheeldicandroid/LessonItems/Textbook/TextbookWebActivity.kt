/*
 * Shows a textbook page in an AdvancedWebView and streams numbered audio tracks from Firebase
 * Storage beside it. onCreate reads a "Data" bundle for the page URL and a list of Track entries,
 * hides the audio controls the list cannot use, and wires the CD, step and play buttons. The CD
 * and step buttons move cdIndex and currentTrackNum through trackNumChange, which rebuilds the
 * storage reference. The play button validates the typed number, asks that reference for a
 * download URL and passes it to playAudio. isPlaying, the play icon and the single mediaPlayer are
 * shared by all these paths and are reset by showPlayReady and killMediaPlayer.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast

import im.delight.android.webview.AdvancedWebView

import java.io.IOException

class TextbookWebActivity : AppCompatActivity(), AdvancedWebView.Listener {

    val storageRef = FirebaseStorage.getInstance().reference
    /**
     * Stays null until onCreate finds at least one track, and is rebuilt by trackNumChange after
     * that.
     */
    var reference: StorageReference? = null
    /**
     * Each entry is one CD; cdIndex picks the entry that the track number applies to.
     */
    var tracks = ArrayList<Track>()
    /**
     * 1-based, because it is written straight into the "track_N.mp3" file name.
     */
    var currentTrackNum = 1
    var cdIndex = 0
    /**
     * Tracks whether the play button's last tap requested playback, so it follows the icon rather
     * than the player's real state.
     */
    var isPlaying = false
    var mediaPlayer = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_textbook_web)

        findViewById<ImageView>(R.id.textbookBackImage).setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        findViewById<RelativeLayout>(R.id.backButtonView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }

        })

        findViewById<AdvancedWebView>(R.id.textbook_webView).setListener(this, this);

        // The result is asserted non-null, so starting this activity without a "Data" bundle
        // throws here.
        val bundle = intent.getBundleExtra("Data")!!

        // The safe cast turns a missing or non-list value into an empty list, which then hides the
        // audio controls below.
        tracks = bundle.getSerializable("tracks") as? ArrayList<Track> ?: ArrayList<Track>()

        val bookURL = bundle.getString("bookUrl");
        Log.d("intent BookURL", "$bookURL")

        if (bookURL != null && bookURL.isNotEmpty()) {
            findViewById<AdvancedWebView>(R.id.textbook_webView).loadUrl(bookURL)
        }

        // With no tracks there is nothing to play, so the toolbar and play button go. With one
        // track, only cdIndex 0 is valid, so the CD choice is hidden.
        if (tracks.size == 0) {
            findViewById<RelativeLayout>(R.id.middleToolbarView).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.playButtonView).visibility = View.GONE
        } else if (tracks.size == 1) {
            findViewById<RelativeLayout>(R.id.trackTypeSelectionView).visibility = View.GONE
        }

        if (tracks.size > 0) {
            // For example, a trackUrl of "cd1" and track 1 give "Lesson/Books/cd1/track_1.mp3".
            val urlValue = "Lesson/Books/" + tracks[cdIndex].trackUrl + "/" + "track_" + (currentTrackNum) + ".mp3"
            reference = storageRef.child(urlValue)
        }

        findViewById<Button>(R.id.cd1Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d("pressed","cd1Button")

                cdIndex = 0

                findViewById<Button>(R.id.cd1Button).setBackgroundResource(R.color.misheelGreen)
                findViewById<Button>(R.id.cd2Button).setBackgroundResource(R.color.white)

                // Switching CDs clamps the number to the new CD's length: on track 12, a CD with
                // 10 tracks moves it to 10. Otherwise the reference is left pointing at the old CD
                // until play rebuilds it.
                if (currentTrackNum > tracks[cdIndex].trackCount) {
                    trackNumChange(tracks[cdIndex].trackCount)
                }
                Log.d("currentTrackNum", currentTrackNum.toString())

            }
        })


        findViewById<Button>(R.id.cd2Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d("pressed","cd2Button")

                cdIndex = 1

                findViewById<Button>(R.id.cd1Button).setBackgroundResource(R.color.white)
                findViewById<Button>(R.id.cd2Button).setBackgroundResource(R.color.misheelGreen)

                if (currentTrackNum > tracks[cdIndex].trackCount) {
                    trackNumChange(tracks[cdIndex].trackCount)
                }
                Log.d("currentTrackNum", currentTrackNum.toString())

            }
        })

        findViewById<Button>(R.id.increaseButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d("pressed","increaseButton")

                // At the last track the step does nothing new. trackNumChange is still called,
                // which rewrites the field and rebuilds the reference.
                if (currentTrackNum == tracks[cdIndex].trackCount) {
                    trackNumChange(tracks[cdIndex].trackCount)
                } else {
                    trackNumChange(currentTrackNum + 1)
                }
                Log.d("currentTrackNum", currentTrackNum.toString())

            }
        })

        findViewById<Button>(R.id.decreaseButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d("pressed","decreaseButton")

                // At track 1 the number stays at 1, so it never reaches 0.
                if (currentTrackNum == 1) {
                    trackNumChange(1)
                } else {
                    trackNumChange(currentTrackNum - 1)
                }
                Log.d("currentTrackNum", currentTrackNum.toString())

            }
        })

        findViewById<RelativeLayout>(R.id.playButtonView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The flag flips before anything else, so true here means the user asked to start
                // and false means stop.
                isPlaying = !isPlaying
                closeKeyboard()

                if (isPlaying) {
                    findViewById<ImageView>(R.id.textbookPlayImage).setImageResource(R.mipmap.ic_stop_black_24dp)

                    val editText = findViewById<EditText>(R.id.trackNumberEditText)

                    // checkValidNumber also calls trackNumChange for a valid entry. The reference
                    // is therefore rebuilt from the current cdIndex and the typed number right
                    // before the download.
                    if (this@TextbookWebActivity.checkValidNumber(editText.text.toString())) {
                        if (reference != null) {
                            findViewById<ProgressBar>(R.id.textbookWebProgressBar).visibility = View.VISIBLE
                            // downloadUrl resolves asynchronously, so the progress bar stays
                            // visible until one of the listeners below, or onPrepared, hides it.
                            reference!!.downloadUrl
                                    .addOnSuccessListener(object : OnSuccessListener<Uri>{
                                        override fun onSuccess(uri: Uri?) {
                                            try {
                                                this@TextbookWebActivity.playAudio(uri!!)
                                            } catch (e: IOException) {
                                                OnuiiToast.makeOnuiiText(this@TextbookWebActivity,"Серверийн алдаа, та дараа дахин оролдно уу!", Toast.LENGTH_SHORT).show()
                                                findViewById<ProgressBar>(R.id.textbookWebProgressBar).visibility = View.GONE
                                                showPlayReady()
                                            }
                                        }
                                    })
                                    .addOnFailureListener(object : OnFailureListener{
                                        override fun onFailure(exception: Exception) {

                                            // A message containing "does not exist" marks a
                                            // missing track file, which gets the same toast as an
                                            // invalid number. Any other failure gets the
                                            // server-error toast.
                                            if (exception.localizedMessage.contains("does not exist")) {
                                                OnuiiToast.makeOnuiiText(this@TextbookWebActivity,"Та сонсох дасгалынхаа дугаарыг шалгаад дахин оролдно уу!", Toast.LENGTH_SHORT).show()
                                            } else {
                                                OnuiiToast.makeOnuiiText(this@TextbookWebActivity,"Серверийн алдаа, та дараа дахин оролдно уу!", Toast.LENGTH_SHORT).show()
                                            }
                                            findViewById<ProgressBar>(R.id.textbookWebProgressBar).visibility = View.GONE
                                            showPlayReady()
                                        }
                                    })
                        }
                    } else {
                        OnuiiToast.makeOnuiiText(this@TextbookWebActivity,"Та сонсох дасгалынхаа дугаарыг шалгаад дахин оролдно уу!", Toast.LENGTH_SHORT).show()
                        showPlayReady()
                    }

                } else {
                    findViewById<ImageView>(R.id.textbookPlayImage).setImageResource(R.mipmap.ic_play_arrow_black_24dp)
                    killMediaPlayer()
                }

            }
        })

    }

    /**
     * The player is stopped and released here so audio does not continue after the page closes;
     * the on-screen back button comes here too.
     */
    override fun onBackPressed() {
        // The player is stopped before super finishes the activity.
        killMediaPlayer()
        super.onBackPressed()
    }

    /**
     * Applies no range check of its own; callers clamp or validate first. Changing the EditText
     * text here keeps the typed field in step with the buttons.
     */
    private fun trackNumChange(passNumber: Int) {
        currentTrackNum = passNumber
        findViewById<EditText>(R.id.trackNumberEditText).setText(currentTrackNum.toString())
        if (tracks.size > 0) {
            val urlValue = "Lesson/Books/" + tracks[cdIndex].trackUrl + "/" + "track_" + (currentTrackNum) + ".mp3"
            Log.d("urlValue", urlValue)
            reference = storageRef.child(urlValue)
        }
    }

    /**
     * For a CD with 10 tracks, "3" sets the track and returns true. "0", "11", "abc" and null all
     * return false and leave the track unchanged.
     */
    internal fun checkValidNumber(textValue: String?): Boolean {
        val trackCount = tracks[cdIndex].trackCount
        val number = textValue?.toIntOrNull()

        if (number != null && number > 0 && number <= trackCount) {
            trackNumChange(number)
            return true
        } else {
            return false
        }

    }

    /**
     * hideSoftInputFromWindow needs a window token, so nothing is done when no view has focus.
     */
    internal fun closeKeyboard() {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Only page errors get a response; the other AdvancedWebView callbacks below are left empty.
     */
    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
        OnuiiToast.makeOnuiiText(this@TextbookWebActivity,"Интернэт холболтоо шалгана уу!", Toast.LENGTH_SHORT).show()
    }

    override fun onExternalPageRequest(url: String?) {

    }

    override fun onPageFinished(url: String?) {

    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {

    }

    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {

    }

    /**
     * A new MediaPlayer is built each time because a released player cannot take a new data
     * source. prepareAsync() readies the streamed file off the UI thread, and onPrepared starts it.
     */
    internal fun playAudio(url: Uri) {
        // The previous player is released first, so two streams never overlap.
        killMediaPlayer()
        mediaPlayer = MediaPlayer()
        // When a track ends, the icon and the flag go back to play, so the next tap starts
        // playback again.
        mediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer?) {
                showPlayReady()
                findViewById<ProgressBar>(R.id.textbookWebProgressBar).visibility = View.GONE
            }
        })

        mediaPlayer.setOnPreparedListener(object:MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer?) {
                findViewById<ProgressBar>(R.id.textbookWebProgressBar).visibility = View.GONE
                player?.start()
            }
        })

        Log.d("playIngURL", url.path)
        // The source is the Storage download URL, which is read over the network.
        mediaPlayer.setDataSource(this, url)
        mediaPlayer.prepareAsync()
    }

    /** Play is shown ready for the next tap, and the flag agrees with the icon. */
    private fun showPlayReady() {
        // After this, the next tap of the play button counts as a start request again.
        isPlaying = false
        findViewById<ImageView>(R.id.textbookPlayImage).setImageResource(R.mipmap.ic_play_arrow_black_24dp)
    }

    /**
     * stop() throws on a player that was never started or was already released, and the catch lets
     * such a player be released or replaced anyway.
     */
    private fun killMediaPlayer() {
        try {
            mediaPlayer.stop()
            mediaPlayer.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}

private fun EditText.addTextChangedListener() {
    TODO("not implemented")
}
