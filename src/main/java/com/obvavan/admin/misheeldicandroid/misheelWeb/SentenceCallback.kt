/*
 * Applies the result of a sentence lookup to MisheelWebActivity. On success it swaps the loading
 * bar for the morpheme list, binds a horizontal adapter with the first morpheme preselected, and
 * filters the activity's adapter by that morph. Later taps on a morpheme repeat the filtering. On
 * failure it shows a toast. View changes are posted with runOnUiThread, so they reach the UI
 * thread whichever thread calls back.
 */
package com.obvavan.admin.misheeldicandroid.misheelWeb

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.misheelSentence.MisheelSentenceHorizontalListAdapter
import com.obvavan.admin.misheeldicandroid.misheelSentence.SentenceResultListener
import com.obvavan.admin.misheeldicandroid.model.sentenceAPI.APIMorpheme
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast

class SentenceCallback(private val activity: MisheelWebActivity) : SentenceResultListener {

    override fun onSuccess(data: ArrayList<APIMorpheme>) {
        activity.runOnUiThread {
            activity.findViewById<ProgressBar>(R.id.sentence_loadingBar).visibility = View.GONE
            activity.findViewById<RecyclerView>(R.id.misheel_sentence_view2).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.noResultLayoutView2).visibility = View.VISIBLE
        }

        Log.d("wordArray", data.size.toString())

        // An empty result stops here, after the views above were already switched, so no adapter
        // is attached and no filter runs.
        if (data.isEmpty()) {
            return
        }

        // The first morpheme is marked selected, the same one passed to setClickedText and filter
        // below.
        data.first().selected = true

        val adapterWord = MisheelSentenceHorizontalListAdapter(data, activity)
        adapterWord.setWordOnClickListener(object : OnRecyclerItemClickListener {

            // Every tap refreshes all rows. Only a String tag is then treated as the tapped word:
            // it is recorded and used as the filter. Any other tag gets only the refresh.
            override fun onItemClick(position: Int, tag: Any?) {
                adapterWord.notifyDataSetChanged()

                val text = tag as? String
                text?.let {
                    activity.findViewById<LinearLayout>(R.id.noResultLayoutView2).visibility = View.VISIBLE
                    activity.setClickedText(text)
                    activity.adapter?.filter(text)
                }
            }
        })

        activity.runOnUiThread {
            activity.findViewById<RecyclerView>(R.id.misheel_sentence_view2).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            activity.findViewById<RecyclerView>(R.id.misheel_sentence_view2).adapter = adapterWord
            adapterWord.notifyDataSetChanged()

            // With data [a, b], a's morph becomes the clicked text and the filter.
            activity.setClickedText(data.first().morph)
            activity.adapter?.filter(data.first().morph)
        }
    }

    /**
     * The loading bar is left as it is here; only the toast is shown.
     */
    override fun onFailed() {
        activity.runOnUiThread {
            OnuiiToast.makeOnuiiText(activity.applicationContext, "Алдаа гарлаа! Дахин оролдоно уу!", Toast.LENGTH_SHORT).show()
        }
    }
}
