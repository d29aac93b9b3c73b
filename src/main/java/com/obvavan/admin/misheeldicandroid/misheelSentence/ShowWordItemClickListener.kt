package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.view.View
import android.widget.LinearLayout
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener
import kotlin.jvm.internal.Ref

/**
 * Reaches the adapter through a shared Ref, so it notifies whichever adapter that holder currently
 * points to.
 */
class ShowWordItemClickListener(private val listener: ShowWordSentenceListener,private val sentenceAdapter : Ref.ObjectRef<MisheelSentenceHorizontalListAdapter>) : OnRecyclerItemClickListener{
    override fun onItemClick(i: Int, o: Any?) {
        sentenceAdapter.element.notifyDataSetChanged()
        (o as? String)?.let {
            listener.activity.findViewById<LinearLayout>(R.id.noResultLayoutView2).visibility = View.VISIBLE
            listener.activity.setClickedText(it)
            listener.activity.adapter?.filter(it)
        }
    }

}
