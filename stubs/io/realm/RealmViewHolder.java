// Stand-in for realm-recyclerview's RealmViewHolder: the view holder of RealmBasedRecyclerViewAdapter.
package io.realm;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RealmViewHolder extends RecyclerView.ViewHolder {
    public RealmViewHolder(View itemView) {
        super(itemView);
    }
}
