/*
 * Receives the sentence service's morpheme result for the tapped word. On success, it fills the
 * horizontal morpheme row, marks the first morpheme as selected and filters the dictionary list by
 * it. On failure, it shows a toast.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.model.sentenceAPI.APIMorpheme
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast

class ShowWordSentenceListener(val activity: MisheelSentenceActivity) : SentenceResultListener {
    override fun onSuccess(data: ArrayList<APIMorpheme>) {
        // runOnUiThread runs the runnable at once when already on the UI thread, and otherwise
        // posts it.
        activity.runOnUiThread(ShowWordLoadingRunnable(this))

        Log.d("wordArray", data.size.toString())
        // An empty result leaves the morpheme row without an adapter, because showWord cleared it,
        // and leaves the dictionary list on its fixed query.
        if (!data.isEmpty()) {
            // The first morpheme starts selected, and the dictionary list is filtered by it below.
            data.first().selected = true
            // The click listener gets the same adapter instance it is attached to.
            val sentenceAdapter = MisheelSentenceHorizontalListAdapter(data, activity).apply {
                this.setWordOnClickListener(ShowWordItemClickListener(this@ShowWordSentenceListener, this))
            }
            activity.findViewById<RecyclerView>(R.id.misheel_sentence_view2).apply {
                this.layoutManager = LinearLayoutManager(activity,
                    LinearLayoutManager.HORIZONTAL,
                    false)
                this.adapter = sentenceAdapter
                sentenceAdapter.notifyDataSetChanged()
            }
            // The clicked text is set before the filter, so rows rebound by the filter see the new
            // morpheme.
            activity.setClickedText(data.first().morph)
            activity.adapter?.filter(data.first().morph)
        }
    }

    /**
     * Only a toast is shown; the sheet keeps its current views.
     */
    override fun onFailed() {
        OnuiiToast.makeOnuiiText(activity.applicationContext, "Алдаа гарлаа! Дахин оролдоно уу!", Toast.LENGTH_SHORT).show()

    }
}
