/*
 * Runs when a morpheme chip in the bottom sheet is tapped. It redraws the chip row and, for a
 * String tag, makes that morpheme the clicked text and filters the dictionary list by it. The
 * clicked text is set before the filter so that rebound rows see it.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.view.View
import android.widget.LinearLayout
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener

/**
 * Notifies the adapter it is attached to, so the changed selection shows.
 */
class ShowWordItemClickListener(private val listener: ShowWordSentenceListener,private val sentenceAdapter : MisheelSentenceHorizontalListAdapter) : OnRecyclerItemClickListener{
    override fun onItemClick(position: Int, tag: Any?) {
        // Redraws every chip so the change in selection shows.
        sentenceAdapter.notifyDataSetChanged()
        (tag as? String)?.let {
            listener.activity.findViewById<LinearLayout>(R.id.noResultLayoutView2).visibility = View.VISIBLE
            listener.activity.setClickedText(it)
            listener.activity.adapter?.filter(it)
        }
    }

}
