/*
 * Inflates a search field and a Realm-backed list into one vertical layout and keeps the list in
 * step with the field. The adapter can be attached at any time after construction.
 */
package com.obvavan.admin.misheeldicandroid.misheelSearchView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvavan.admin.misheeldicandroid.R;

import io.realm.RealmRecyclerView;

/**
 * Fork of realm-searchview's view: a search bar over a RealmRecyclerView. Every change of the
 * text filters the adapter by it.
 */
public class RealmSearchView extends LinearLayout {

    private EditText searchBar;
    private RealmRecyclerView realmRecyclerView;
    private RealmSearchAdapter adapter;

    public RealmSearchView(Context context) {
        super(context);
        init(context);
    }

    public RealmSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // The layout is inflated into this view, so it must hold both ids with these view types.
        inflate(context, R.layout.realm_search_view, this);
        searchBar = (EditText) findViewById(R.id.realm_search_bar);
        realmRecyclerView = (RealmRecyclerView) findViewById(R.id.realm_recycler_view);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before an adapter is attached is not lost, because setAdapter filters
                // by it.
                if (adapter != null) {
                    // The raw text is passed untrimmed, so a trailing space is part of the search.
                    adapter.filter(s.toString());
                }
            }
        });
    }

    public void setAdapter(RealmSearchAdapter adapter) {
        this.adapter = adapter;
        realmRecyclerView.setAdapter(adapter);
        adapter.filter(searchBar.getText().toString());
    }
}
