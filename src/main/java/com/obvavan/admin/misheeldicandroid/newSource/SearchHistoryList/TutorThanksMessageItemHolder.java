/*
 * Looks up the views of one list row once, when the row is created: its container, icon, title,
 * delete button and count label. The adapter can then rebind data without calling findViewById
 * again.
 */
package com.obvavan.admin.misheeldicandroid.newSource.SearchHistoryList;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.R;

public class TutorThanksMessageItemHolder extends RecyclerView.ViewHolder {

    public View viewContainer;
    public ImageView searchIcon;
    public ImageButton deleteButton;
    public TextView titleView,searchCount;


    public TutorThanksMessageItemHolder(View itemView) {
        super(itemView);

        // Each id must exist in the inflated row layout, or the matching field is null.
        viewContainer = itemView.findViewById(R.id.container);

        searchIcon = itemView.findViewById(R.id.searchIcon);
        titleView = itemView.findViewById(R.id.title);
        deleteButton = itemView.findViewById(R.id.deleteButton);
        searchCount = itemView.findViewById(R.id.searchCount);
    }
}
