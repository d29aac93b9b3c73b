// Stand-in for realm-recyclerview's RealmBasedRecyclerViewAdapter: a RecyclerView adapter over live
// RealmResults. Subclasses make and bind the rows; when there are rows, a footer row follows them
// (made and bound by onCreateFooterViewHolder / onBindFooterViewHolder).
package io.realm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RealmBasedRecyclerViewAdapter<T extends RealmModel, VH extends RealmViewHolder>
        extends RecyclerView.Adapter<VH> {
    protected static final int FOOTER_VIEW_TYPE = 100;

    protected Context context;
    protected LayoutInflater inflater;
    protected RealmResults<T> realmResults;

    /**
     * No change listener is put on the results, so rows redraw only through updateRealmResults,
     * unlike realm-recyclerview, which refreshes them when the Realm changes.
     */
    public RealmBasedRecyclerViewAdapter(Context context, RealmResults<T> realmResults) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.realmResults = realmResults;
    }

    public abstract VH onCreateRealmViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindRealmViewHolder(VH holder, int position);

    /** The footer row's holder, or null for no footer. */
    public VH onCreateFooterViewHolder(ViewGroup viewGroup) {
        return null;
    }

    public void onBindFooterViewHolder(VH holder, int position) {
    }

    public int getItemRealmViewType(int position) {
        return 0;
    }

    /** Shows other results (e.g. of a new query). */
    public void updateRealmResults(RealmResults<T> results) {
        this.realmResults = results;
        notifyDataSetChanged();
    }

    private int rowCount() {
        return realmResults == null ? 0 : realmResults.size();
    }

    @Override
    public int getItemCount() {
        int rows = rowCount();
        return rows == 0 ? 0 : rows + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == rowCount() ? FOOTER_VIEW_TYPE : getItemRealmViewType(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == FOOTER_VIEW_TYPE) {
            VH footer = onCreateFooterViewHolder(viewGroup);
            if (footer != null) return footer;
            return onCreateRealmViewHolder(viewGroup, viewType);
        }
        return onCreateRealmViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position == rowCount()) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindRealmViewHolder(holder, position);
        }
    }
}
