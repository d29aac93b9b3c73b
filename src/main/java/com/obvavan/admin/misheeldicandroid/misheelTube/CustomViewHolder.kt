package com.obvavan.admin.misheeldicandroid.misheelTube

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder of the video list; the adapter looks the row's views up through view.
 */
class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
