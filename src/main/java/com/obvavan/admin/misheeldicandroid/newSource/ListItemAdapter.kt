/*
 * Shows Menu entries in a RecyclerView, one inflated row per entry. Setting items replaces the
 * whole list, and the adapter then redraws. onCreateViewHolder inflates the row into a MenuHolder,
 * and onBindViewHolder fills its picture and three text views from the Menu at that position.
 */
package com.obvavan.admin.misheeldicandroid.newSource

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.obvavan.admin.misheeldicandroid.R
import com.obvavan.admin.misheeldicandroid.newSource.model.Menu

public class ListItemAdapter() : RecyclerView.Adapter<ListItemAdapter.MenuHolder>() {

    var items = listOf<Menu>()
        set(value) {
            field = value
            // Every assignment rebinds all rows, even if only one entry changed.
            notifyDataSetChanged()
        }

    class MenuHolder(val layout: LinearLayout) : RecyclerView.ViewHolder(layout) {

    }

    override fun onBindViewHolder(holder: MenuHolder, position: Int) {
        var menu = items[position]
        holder.layout.findViewById<SimpleDraweeView>(R.id.picture).setImageURI(menu.picture)
        holder.layout.findViewById<TextView>(R.id.nameOfDish).text = menu.dishName
        holder.layout.findViewById<TextView>(R.id.restaurantName).text = menu.cafeName
        holder.layout.findViewById<TextView>(R.id.review).text = menu.reviewAmount
    }

    override fun getItemCount(): Int {
        return items.size;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Passing parent with false uses its layout params without attaching the row, because the
        // RecyclerView attaches it itself.
        var lay =
            inflater.inflate(R.layout.item, parent, false) as LinearLayout
        return MenuHolder(lay)
    }

}
