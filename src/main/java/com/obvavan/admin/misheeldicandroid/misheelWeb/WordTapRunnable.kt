/*
 * Handles one tap on web page text and does nothing while the activity's clicked flag is true. It
 * splits the payload into the text and its box, sends the text to MisheelSentenceAPI with a new
 * SentenceCallback, and opens the sentence bottom sheet sized to the room left below the word.
 * View changes go through runOnUiThread, while the analytics event and the API call run on the
 * calling thread. wordClicked is raised at the start and cleared one second later.
 */
package com.obvavan.admin.misheeldicandroid.misheelWeb

import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.misheelSentence.MisheelSentenceAPI

/**
 * Handles a tap on web page text. `payload` is "text,x,y,width,height", and the numbers are scaled by
 * screen density below, so they are in density-independent units.
 */
class WordTapRunnable(private val activity: MisheelWebActivity, private val payload: String) : Runnable {

    override fun run() {
        // Only clicked gates this. wordClicked is set here but not checked, so a second tap within
        // the one-second window still runs.
        if (!activity.clicked) {
            activity.wordClicked = true
            Log.d("JSInterface", payload)

            // Payload: "text,x,y,width,height"
            val list = payload.split(",")
            // A payload with no commas becomes the whole text, and every coordinate stays 0.
            val text = list.first()

            var y = 0f
            var x = 0f
            var width = 0f
            var height = 0f

            // Coordinates are read only when at least five fields exist. Each is parsed on its
            // own, so one bad number zeroes just that value, e.g. "cat,10,x,40,20" gives y = 0.
            if (list.size > 4) {
                try {
                    x = list[1].toFloat()
                } catch (e: NumberFormatException) {
                    System.out.println("NumberFormatException: " + e.message)
                }

                try {
                    y = list[2].toFloat()
                } catch (e: NumberFormatException) {
                    System.out.println("NumberFormatException: " + e.message)
                }

                try {
                    width = list[3].toFloat()
                } catch (e: NumberFormatException) {
                    System.out.println("NumberFormatException: " + e.message)
                }

                try {
                    height = list[4].toFloat()
                } catch (e: NumberFormatException) {
                    System.out.println("NumberFormatException: " + e.message)
                }
            }


            val listener = SentenceCallback(activity)

            // The text goes to the activity and the loading bar is shown before the request
            // starts. SentenceCallback hides the bar on success.
            activity.setWebViewText(text)
            activity.runOnUiThread {
                activity.findViewById<ProgressBar>(R.id.sentence_loadingBar).visibility = View.VISIBLE
            }

            // Logs the tapped text as an analytics event before the request is made.
            with(FirebaseEvent(activity)) {
                val bundle = Bundle()
                bundle.putString("text", text)
                sendFirebaseEvent("MisheelSentenceNLP_send_click", bundle)
            }

            MisheelSentenceAPI.callSentenceAPI(text, listener)

            activity.runOnUiThread {
                // Clears the previous morpheme list and filters the adapter by a fixed string
                // until new results are bound.
                activity.findViewById<RecyclerView>(R.id.misheel_sentence_view2).adapter = null
                activity.adapter?.filter("eternalculture")

                val displayMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(displayMetrics);
                val myPosition = IntArray(2)
                activity.findViewById<WebView>(R.id.webView).getLocationInWindow(myPosition)

                Log.d("heightPixels", (displayMetrics.heightPixels - myPosition[1]).toString())
                Log.d("heightPixels2", myPosition[1].toString())
                Log.d("heightPixels3", (y * displayMetrics.density).toString())
                Log.d("heightPixels4", (height * displayMetrics.density).toString())

                // The room below the word is the display height minus the word's lower edge in
                // pixels: the WebView's top in the window, plus y and height - 12 scaled by
                // density. E.g. density 2, 1920 px, WebView top 200, y 300, height 20: 1920 - (200
                // + 600 + 16) = 1104.
                var heightPixelsTotal = displayMetrics.heightPixels - (myPosition[1] + y * displayMetrics.density + (height - 12) * displayMetrics.density)

                Log.d("heightPixels total", heightPixelsTotal.toString())

                // 150 dp in pixels, e.g. 300 at density 2.
                val min = 150 * displayMetrics.density

                Log.d("heightPixels min", min.toString())

                // Too little room below the tapped word: fall back to the minimum peek height without the arrow
                if (heightPixelsTotal < min || activity.allowLink) {
                    // allowLink forces this fallback even when the room below is large enough.
                    activity.findViewById<ImageView>(R.id.tooltip_nav_up).visibility = View.GONE
                    heightPixelsTotal = min
                } else {
                    activity.findViewById<ImageView>(R.id.tooltip_nav_up).visibility = View.VISIBLE
                }


                activity.findViewById<CoordinatorLayout>(R.id.sentence_bottom_sheet).visibility = View.VISIBLE
                // Collapsing with this peek height shows that many pixels of the sheet from the
                // bottom.
                activity.sheetBehavior.peekHeight = heightPixelsTotal.toInt()
                activity.sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED


                Log.d("heightPixelsX", activity.findViewById<ImageView>(R.id.tooltip_nav_up).x.toString())
                Log.d("heightPixelsXPos", x.toString())
                // The arrow's x is (x + width / 2 - 12.5) scaled by density. With x 100, width 40
                // and density 2: 200 + 7.5 * 2 = 215 px.
                activity.findViewById<ImageView>(R.id.tooltip_nav_up).x = (x) * displayMetrics.density + ((width / 2) - 12.5f) * displayMetrics.density
            }

            // The no-argument Handler posts to the looper of the thread running this, so the reset
            // happens there after 1000 ms.
            Handler().postDelayed({
                activity.wordClicked = false
            }, 1000)
        }

    }
}
