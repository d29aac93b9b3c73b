/*
 * Base RecyclerView adapter that calls a registered listener when the last row is bound, until
 * setLast switches further loads off.
 */
package com.obvavan.admin.misheeldicandroid.newSource.commons;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AutoLoadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    IAutoLoadListener autoLoadListener;
    protected boolean isLast = false;

    public void setAutoLoadListener(IAutoLoadListener listener) {
        autoLoadListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // With 10 items only position 9 passes 9 > 8. Subclasses that override this method must
        // call super to keep the load trigger.
        if (position > getItemCount() - 2) {
            if (autoLoadListener != null && !isLast)
                autoLoadListener.onAutoLoad();
        }
    }

    public void setLast() {
        isLast = true;
    }

}
