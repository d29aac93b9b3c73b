/*
 * Handles a tap on a subtitle tag. It pauses the player, shows the sentence bottom sheet, sends
 * the tag's text to MisheelSentenceAPI, and sizes the sheet and places its arrow under the tapped
 * tag. When morphemes come back they fill a horizontal list with the first one preselected.
 * Choosing a morpheme, whether the first one automatically or a tapped one, stores it through
 * setClickedText and then filters the activity's word adapter by it.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obvavan.admin.misheeldicandroid.FirebaseEvent.FirebaseEvent
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.misheelSentence.MisheelSentenceAPI
import com.obvavan.admin.misheeldicandroid.misheelSentence.MisheelSentenceHorizontalListAdapter
import com.obvavan.admin.misheeldicandroid.misheelSentence.SentenceResultListener
import com.obvavan.admin.misheeldicandroid.misheelSentence.SentenceTag
import com.obvavan.admin.misheeldicandroid.model.sentenceAPI.APIMorpheme
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast

class SentenceItemClickListener(activity: MisheelTubeVideoDetailActivity) : OnRecyclerItemClickListener  {
    val activity = activity

    override fun onItemClick(position: Int, obj: Any?) {
        // Any object other than a SentenceTag is ignored.
        val sentenceTag:SentenceTag? = obj as? SentenceTag
        if (sentenceTag != null) {
            activity.youTubePlayer?.pause()
            val bottomSheet: CoordinatorLayout = activity.findViewById(R.id.sentence_bottom_sheet)
            bottomSheet.visibility = View.VISIBLE
            Log.d("selected", sentenceTag.text + " " + sentenceTag.xPos + " " + sentenceTag.yPos + " " + sentenceTag.width + " " + sentenceTag.height)
            var view : RecyclerView = activity.findViewById<RecyclerView>(R.id.misheel_sentence_view2)
            // Clears the previous morphemes so they do not show while the new request is pending.
            view.adapter = null

            // Replaces the previous morpheme filter with a fixed query until the API result sets a
            // new one.
            activity.adapter?.filter("eternalculture")

            var resultListener = object: SentenceResultListener{

                override fun onSuccess(apiResult: ArrayList<APIMorpheme>) {
                    // onSuccess may be called off the main thread, so these visibility changes are
                    // posted to the UI thread.
                    activity.runOnUiThread(object: Runnable{
                        override fun run() {
                            var progressBar = activity.findViewById<ProgressBar>(R.id.sentence_loadingBar)
                            progressBar.visibility = View.GONE
                            var view: RecyclerView = activity.findViewById(R.id.misheel_sentence_view2)
                            view.visibility = View.VISIBLE
                            var layout: LinearLayout = activity.findViewById(R.id.noResultLayoutView2)
                            // Left visible on purpose; bound word rows hide it, so it shows only
                            // when the filter finds nothing.
                            layout.visibility = View.VISIBLE
                        }
                    })

                    Log.d("wordArray", apiResult.size.toString())
                    // An empty result leaves the morpheme list empty and the no-result layout
                    // shown.
                    if (apiResult.size > 0) {
                        apiResult.first().selected = true
                        var sentenceAdapter: MisheelSentenceHorizontalListAdapter = MisheelSentenceHorizontalListAdapter(apiResult, activity)

                        sentenceAdapter.setWordOnClickListener(object: OnRecyclerItemClickListener{
                            override fun onItemClick(position: Int, obj: Any?) {
                                // Redraws every morpheme after a tap so the displayed selection
                                // refreshes.
                                sentenceAdapter.notifyDataSetChanged()
                                var selectedText:String? = obj as? String
                                if(selectedText != null)
                                {
                                    var layout: LinearLayout = activity.findViewById(R.id.noResultLayoutView2)
                                    layout.visibility = View.VISIBLE
                                    // The clicked text is set before filtering so the rows rebound
                                    // by the filter use it.
                                    activity.setClickedText(selectedText)
                                    //FILTER
                                    activity.adapter?.filter(selectedText)
                                }
                            }
                        })

                        activity.findViewById<RecyclerView>(R.id.misheel_sentence_view2).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                        activity.findViewById<RecyclerView>(R.id.misheel_sentence_view2).adapter = sentenceAdapter
                        sentenceAdapter.notifyDataSetChanged()
                        // Same order as a tapped morpheme: set the text, then filter.
                        activity.setClickedText(apiResult.first().morph)
                        activity.adapter?.filter(apiResult.first().morph)
                    }
                }

                override fun onFailed() {
                    // On failure, a short toast is the only feedback.
                    OnuiiToast.makeOnuiiText(activity.applicationContext, "Алдаа гарлаа! Дахин оролдоно уу!", Toast.LENGTH_SHORT).show()
                }
            }

            // A null or empty tag text sends no request, but the sheet is still sized and
            // positioned below.
            if(sentenceTag.text?.isNotEmpty() == true)
            {
                activity.setWebViewText(sentenceTag.text as String)
                activity.runOnUiThread(object:Runnable{
                    override fun run() {
                        var progressBar = activity.findViewById<ProgressBar>(R.id.sentence_loadingBar)
                        progressBar.visibility = View.VISIBLE
                    }
                })
                // The analytics event carries the tag text and is sent before the API call.
                val firebaseEvents: FirebaseEvent = FirebaseEvent(activity)
                val bnd  =  Bundle()
                bnd.putString("text", sentenceTag.text )
                firebaseEvents.sendFirebaseEvent("MisheelSentenceNLP_send_click", bnd)
                MisheelSentenceAPI.callSentenceAPI(sentenceTag.text as String, resultListener)
            }

            var displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Sizes the sheet to reach from the screen bottom to 15dp below the tag's bottom edge.
            // With heightPixels 1920, yPos 600, height 100 and density 3, this gives 1920 - 700 +
            // 45 = 1265 px. yPos and height must be set, or !! throws.
            var maxVal = displayMetrics.heightPixels - (sentenceTag.yPos!! + sentenceTag.height!!) + ( 15 * displayMetrics.density )
            var minVal = 150 * displayMetrics.density
            // A tag near the bottom, e.g. yPos 1700, gives 165 px, below the 450 px floor; the
            // sheet is clamped and the arrow hidden.
            if(maxVal < minVal)
            {
                var imageView: ImageView = activity.findViewById(R.id.tooltip_nav_up)
                imageView.visibility = ImageView.GONE
                maxVal = minVal
            }
            else{
                var imageView: ImageView = activity.findViewById(R.id.tooltip_nav_up)
                imageView.visibility = ImageView.VISIBLE
            }
            // The peek height is set before collapsing so the sheet settles at the new height.
            activity.sheetBehavior.peekHeight = maxVal.toInt()
            activity.sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

            // Centers the arrow on the tag with a 12.5dp offset; xPos 300, width 200 and density 3
            // give 300 + 100 - 37.5 = 362.5.
            var x_pos : Float = sentenceTag.xPos!! + sentenceTag.width!!/2 - (12.5f * displayMetrics.density)
            Log.d("selected", x_pos.toString())
            var imageView: ImageView = activity.findViewById(R.id.tooltip_nav_up)
            imageView.x = x_pos
        }
    }
}
