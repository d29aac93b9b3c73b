/*
 * Holds one row view for a Realm-backed recycler list; the single-argument constructor leaves
 * footerTextView null, while the container constructor also stores a footer text view in it.
 */
package com.obvavan.admin.misheeldicandroid.misheelSearchView;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.realm.RealmViewHolder;

public class RealmSearchViewHolder extends RealmViewHolder {
    public TextView footerTextView;

    public RealmSearchViewHolder(View itemView) {
        super(itemView);
    }

    public RealmSearchViewHolder(FrameLayout container, TextView footerTextView) {
        super(container);
        this.footerTextView = footerTextView;
    }
}
