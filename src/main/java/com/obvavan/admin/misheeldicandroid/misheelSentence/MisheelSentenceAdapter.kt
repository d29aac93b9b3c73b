/*
 * Binds the sentence's words as tappable tags. On a tap, it stores the tag's on-screen position
 * and size in the SentenceTag itself before passing the tag to the registered listener.
 * MisheelSentenceActivity.showWord reads those bounds to size the bottom sheet and place its
 * arrow. The tag list is fixed when the adapter is built.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener

/*
    RecyclerView Adapter
 */
class MisheelSentenceAdapter(private val tagList: List<SentenceTag> , context: Context)
    : RecyclerView.Adapter<MisheelSentenceAdapter.MisheelSentenceViewHolder>() {
    internal var context: Context
    val storageRef: StorageReference
    /**
     * Refers to the same list passed in; getItemCount and every bind and click read from it.
     */
    var verticalTagList : List<SentenceTag>
/*
    firebase storage iin duudah link
 */
    init {
        storageRef = FirebaseStorage.getInstance().reference
        verticalTagList = tagList
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MisheelSentenceViewHolder {

        return MisheelSentenceViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.tag_item_misheel_sentence,
                parent,
                false
            )
        )
    }

    /**
     * Optional; with no listener, a tap still records the tag's bounds but nothing else happens.
     */
    private var wordOnClickListener: OnRecyclerItemClickListener? = null

    fun setWordOnClickListener(listener: OnRecyclerItemClickListener) {
        this.wordOnClickListener = listener
    }

    override fun onBindViewHolder(holder: MisheelSentenceViewHolder, position: Int) {

        holder.wordTagView.text = verticalTagList[position].text

        // Record the tapped tag's on-screen bounds before notifying the listener
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var location = IntArray(2)
                // Window coordinates are used because showWord compares them against the display
                // height.
                holder.itemView.getLocationInWindow(location)
                // The list never changes after construction, so the position captured at bind time
                // still points to this tag.
                val currentItem = verticalTagList[position]
                currentItem.xPos = location[0]
                currentItem.yPos = location[1]
                currentItem.height = holder.itemView.height
                currentItem.width = holder.itemView.width

                if (wordOnClickListener != null) {
                    wordOnClickListener!!.onItemClick(
                        position,
                        verticalTagList[position]
                    )
                }
            }
        })


    }
    /**
     * One item for each word of the sentence.
     */
    override fun getItemCount(): Int {
        return verticalTagList.size
    }

    inner class MisheelSentenceViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        /**
         * tag_item_misheel_sentence must contain a TextView with this id, or this lookup throws.
         */
        internal var wordTagView: TextView = view.findViewById(R.id.misheel_sentence_item)
    }
}
