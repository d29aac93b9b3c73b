/*
 * Runs on the UI thread after the sentence service succeeds. It hides the spinner and shows both
 * the morpheme row and the no-result layout, whether or not the result has entries.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.obvavan.admin.misheeldicandroid.R

class ShowWordLoadingRunnable(private val listener: ShowWordSentenceListener) : Runnable{
    override fun run() {
        listener.activity.findViewById<ProgressBar>(R.id.sentence_loadingBar).visibility = View.GONE
        listener.activity.findViewById<RecyclerView>(R.id.misheel_sentence_view2).visibility = View.VISIBLE
        listener.activity.findViewById<LinearLayout>(R.id.noResultLayoutView2).visibility = View.VISIBLE
    }
}
