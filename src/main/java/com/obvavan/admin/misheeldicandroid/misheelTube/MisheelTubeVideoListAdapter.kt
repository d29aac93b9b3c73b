/*
 * Shows YoutubeVideo items as RecyclerView rows, each with its title, a thumbnail built from the
 * video id and one channel profile image shared by every row, with both images loaded through
 * Glide. setVideoList replaces the list and addVideos extends it. Binding the last row of a list
 * longer than 19 items asks endlessScrollListener for more. Tapping a row opens
 * MisheelTubeVideoDetailActivity with that video.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obvavan.admin.misheeldicandroid.GlideApp
import com.obvavan.admin.misheeldicandroid.R

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class MisheelTubeVideoListAdapter(val context:Context, val profileUrl : String, val endlessScrollListener: EndlessScrollListener): RecyclerView.Adapter<CustomViewHolder>() {
    private var videoList: List<YoutubeVideo> = ArrayList()
    /**
     * Replaces the list without notifying, so rows redraw only after a later notify call.
     */
    fun setVideoList(list: List<YoutubeVideo>) { videoList = list }
    val videoTitles = listOf<String>("First title", "Second", "3rd", "MOOOOORE TITLE")
    override fun getItemCount(): Int {
        return videoList.size
    }

    fun addVideos(list:ArrayList<YoutubeVideo>) {
        // plus returns a new list and leaves the old one untouched, then every row is rebound.
        videoList = videoList.plus(list)
        notifyDataSetChanged()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val cellForRow = layoutInflater.inflate(R.layout.tube_video_list_row, parent, false)
        return CustomViewHolder(cellForRow)
    }



    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val video = videoList[position]
        holder.view.findViewById<TextView>(R.id.textView_video_title)?.setText(video.title)
        val imageview = holder.view.findViewById<ImageView>(R.id.imageView_video_thumbnail)
        // A system property can replace the base prefix, and the id plus "/mqdefault.jpg" are
        // always appended to it.
        val imageUrl  = System.getProperty("misheel.thumbnail.url", "https://i1.ytimg.com/vi/") + video.id + "/mqdefault.jpg"
        GlideApp.with(context).load(imageUrl).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(imageview)
        val imageViewProfile = holder.view.findViewById<CircleImageView>(R.id.imageView_channel_profile)
        GlideApp.with(context).load(profileUrl).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(imageViewProfile)

        // Request the next page when the last row of a full page is bound
        if(itemCount>19) {
            // For example, with 20 items, binding position 19 calls onLoadMore(19), while lists of
            // 19 or fewer never trigger it.
            if (position == itemCount - 1) {
                endlessScrollListener.onLoadMore(position)
            }
        }
        // The click handler keeps the position and video from this bind.
        holder.itemView.setOnClickListener {
            Log.d("onBindSelectedValid", position.toString())
            val intent = Intent(context, MisheelTubeVideoDetailActivity::class.java)
            intent.putExtra("SELECTED_VIDEO", video)
            context.startActivity(intent)
        }

    }
}
