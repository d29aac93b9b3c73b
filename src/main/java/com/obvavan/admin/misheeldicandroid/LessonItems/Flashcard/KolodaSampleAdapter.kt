/*
 * Supplies flashcard views to a host AdapterView. It copies the given list into its own dataList,
 * either when built or through setData. It inflates item_koloda views, or reuses a recycled one
 * whose tag already holds its DataViewHolder, and fills in the front and back text. The voice
 * button on each card passes its position and flashcard to the supplied listener. Every view that
 * getView returns is also kept in dataView under its position.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener

import me.grantland.widget.AutofitTextView

class KolodaSampleAdapter(val context: Context, val data: ArrayList<Flashcard>?, val listener: OnRecyclerItemClickListener) : BaseAdapter() {

    /**
     * A separate copy, so later changes to the constructor's list don't change the count; it stays
     * empty when data is null.
     */
    private val dataList: MutableList<Flashcard> = ArrayList()

    /**
     * Public and mutable; it holds the last view returned for each position that getView has
     * drawn.
     */
    var dataView: MutableList<View> = ArrayList()

    init {
        if (data!=null) this.dataList.addAll(data)
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Flashcard {
        return dataList[position]
    }

    fun setData(data: List<Flashcard>) {
        this.dataList.clear()
        this.dataList.addAll(data)
        // Without this call the host keeps showing the old count and old views.
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        lateinit var holder: DataViewHolder
        var view: View? = convertView
        if (view == null) {
            var inflater = LayoutInflater.from(parent.context)
            view = inflater.inflate(R.layout.item_koloda, parent, false)
            holder = DataViewHolder(view)
            view.setTag(holder)
        } else {
            // Views were tagged with their holder when inflated, so reuse skips the findViewById
            // calls.
            holder = view.getTag() as DataViewHolder
        }

        holder.bindData(context, getItem(position))
        // The listener is set again on every bind, so a recycled view reports its current position
        // rather than the one it was inflated for.
        holder.pron.setOnClickListener {
            listener.onItemClick(position, getItem(position))
        }
        // A redrawn position replaces its earlier view, so each index keeps one view.
        if (position < dataView.size) dataView[position] = view!! else dataView.add(view!!)
        return view
    }

    /**
     * The position is also the id, so ids change when setData reorders the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class DataViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var frontView = view.findViewById<AutofitTextView>(R.id.wordTextView)
        var backView = view.findViewById<TextView>(R.id.defTextView)
        var pron = view.findViewById<Button>(R.id.voiceButton)

        internal fun bindData(context: Context, data: Flashcard) {
            this.frontView.setText(data.frontText)
            this.backView.setText(data.backText)
        }


    }
}
