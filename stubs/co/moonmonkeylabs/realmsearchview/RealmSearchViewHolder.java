// Stand-in for realm-searchview's RealmSearchViewHolder: a row holder, or the footer holder with its
// text view.
package co.moonmonkeylabs.realmsearchview;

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
