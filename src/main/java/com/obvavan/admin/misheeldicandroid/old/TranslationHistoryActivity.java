/*
 * Lists saved translation history newest first, in a searchable Realm-backed list filtered on the
 * "word" field. One Realm instance is opened in onCreate, passed to the adapter, and closed in
 * onDestroy, so the adapter's results are valid only while the activity lives. Tapping a row
 * reopens MainActivity with that entry's translation string. The activity also shows a dialog on
 * request and opens an external page when a network connection is present.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvavan.admin.misheeldicandroid.MainActivity;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchAdapter;
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchView;
import com.obvavan.admin.misheeldicandroid.misheelSearchView.RealmSearchViewHolder;
import com.obvavan.admin.misheeldicandroid.model.TranslationHistory;
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast;

import io.realm.Realm;
import io.realm.Sort;

import java.io.IOException;

public class TranslationHistoryActivity extends AppCompatActivity {

    private RealmSearchView translationHistoryListView;
    private HistoryRecyclerViewAdapter adapter;
    /**
     * Kept open from onCreate to onDestroy because the adapter reads its results through this
     * instance.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Realm.init(this);

        setTitle("Сүүлд орчуулсан өгүүлбэр");
        realm = Realm.getInstance(RealmUtility.getDefaultConfig());
        translationHistoryListView = this.findViewById(R.id.translationHistoryListView);
        adapter = new HistoryRecyclerViewAdapter(TranslationHistoryActivity.this, realm, "word");
        // Together with DESCENDING, this puts the most recent entries (largest date) at the top.
        adapter.setSortKey("date");
        adapter.setSortOrder(Sort.DESCENDING);

        translationHistoryListView.setAdapter(adapter);
        translationHistoryListView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    public void openDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.show();

    }

    /**
     * Binds TranslationHistory rows to WordItemView items and adds a footer view that the base
     * adapter manages.
     */
    public class HistoryRecyclerViewAdapter extends RealmSearchAdapter<TranslationHistory, HistoryRecyclerViewAdapter.ViewHolder> {

        public HistoryRecyclerViewAdapter(Context context, Realm realm, String filterField) {
            super(context, realm, filterField);
        }

        @Override
        public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(new WordItemView(viewGroup.getContext()));
        }

        @Override
        public void onBindRealmViewHolder(ViewHolder viewHolder, final int position) {
            // realmResults is the base adapter's filtered and sorted result set, so position
            // indexes into the current search results.
            final TranslationHistory translationHistory = realmResults.get(position);
            Log.d("clicked", translationHistory.toString());

            viewHolder.translationHistoryView.bind(translationHistory);
            viewHolder.translationHistoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MainActivity.class);
                    // MainActivity gets only the translation string, not the Realm object, which
                    // belongs to this activity's Realm instance.
                    intent.putExtra("translationHistory", translationHistory.getTranslationString());
                    startActivity(intent);
                }
            });
        }

        @Override
        public ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
            View v = inflater.inflate(R.layout.footer_view, parent, false);
            return new ViewHolder((FrameLayout) v, v.findViewById(R.id.footer_text_view));
        }

        @Override
        public void onBindFooterViewHolder(ViewHolder footerViewHolder, int position) {
            super.onBindFooterViewHolder(footerViewHolder, position);
            // The empty listener makes the footer clickable, but tapping it does nothing.
            footerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        public class ViewHolder extends RealmSearchViewHolder {
            private WordItemView translationHistoryView;

            /**
             * Footer holder: translationHistoryView stays null here, so only item holders built by
             * the other constructor may be bound to entries.
             */
            public ViewHolder(FrameLayout container, TextView footerTextView) {
                super(container, footerTextView);
            }

            public ViewHolder(WordItemView itemView) {
                super(itemView);
                this.translationHistoryView = itemView;
            }
        }
    }

    /**
     * Opens the page with ACTION_VIEW, so the system chooses which app handles the link. When
     * offline, it shows a short toast instead.
     */
    public void goToFacebookPage(View view) throws IOException, InterruptedException {
        if (isOnline()) {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/examplepage/"));
            startActivity(browse);
        } else {
            OnuiiToast.makeOnuiiText(getApplicationContext(), "Интернэт холболтоо шалгана уу!", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that check comes
        // first so isConnectedOrConnecting is never called on null.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }



}
