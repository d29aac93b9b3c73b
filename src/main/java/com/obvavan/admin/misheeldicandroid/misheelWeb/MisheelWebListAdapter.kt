/*
 * Binds a list of MisheelWebItem objects to rows that show a title, a subtitle and an icon. The
 * icon is loaded with Glide from Firebase Storage under Dictionary/WebList/ plus the item's icon
 * name. A tap on a row goes to the optional listener with the row's position and its item. The
 * list passed in is read by index and never changed here.
 */
package com.obvavan.admin.misheeldicandroid.misheelWeb

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.obvavan.admin.misheeldicandroid.GlideApp
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.model.MisheelWebItem
import com.obvavan.admin.misheeldicandroid.newSource.commons.OnRecyclerItemClickListener

class MisheelWebListAdapter(
    private val verticalWebList: List<MisheelWebItem>,
    internal var context: Context) :
    RecyclerView.Adapter<MisheelWebListAdapter.WebListViewHolder>() {

    /**
     * Stays null until setWordOnClickListener is called, and taps are ignored while it is null.
     */
    private var wordOnClickListener: OnRecyclerItemClickListener? = null
    val storageRef: StorageReference = FirebaseStorage.getInstance().reference


    /**
     * The click lambdas read this field when a tap happens, so setting it after rows are bound
     * still takes effect.
     */
    fun setWordOnClickListener(listener: OnRecyclerItemClickListener){
        this.wordOnClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WebListViewHolder {
        return WebListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.misheel_web_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: WebListViewHolder, position: Int) {

        holder.titleView.text = verticalWebList[position].title
        holder.subtitleView.text = verticalWebList[position].subtitle

        holder.itemView.setOnClickListener {
            // The position is captured when the row is bound, so the tag sent is the item that was
            // at that index at bind time.
            wordOnClickListener?.onItemClick(position, verticalWebList[position])
        }


        Log.i("misheelIcon", verticalWebList[position].icon)
        val filename = verticalWebList[position].icon
        // For example, an icon value of "a.png" resolves to Dictionary/WebList/a.png in the
        // default storage bucket.
        val iconReference = storageRef.child("Dictionary/WebList/" + filename)


        GlideApp.with(context).load(iconReference)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
            .into(holder.imageView)
    }

    override fun getItemCount(): Int {
        return verticalWebList.size
    }

    inner class WebListViewHolder(view: View): RecyclerView.ViewHolder(view){
        /**
         * The views are looked up once per holder and then reused each time the holder is rebound.
         */
        internal var imageView: ImageView = view.findViewById(R.id.iconImageView)
        internal var titleView: TextView = view.findViewById(R.id.titleTextView)
        internal var subtitleView: TextView = view.findViewById(R.id.subtitleTextView)

    }
}
