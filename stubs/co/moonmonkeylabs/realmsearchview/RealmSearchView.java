// Stand-in for realm-searchview's RealmSearchView: a search bar over a list; each change of the text
// filters the adapter by it.
package co.moonmonkeylabs.realmsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.realm.RealmRecyclerView;

/**
 * Typing filters nothing until setAdapter is called; setAdapter then filters once with whatever
 * text the bar already holds, and each later edit refilters through the watcher.
 */
public class RealmSearchView extends LinearLayout {
    private final EditText searchBar;
    private final RealmRecyclerView realmRecyclerView;
    private RealmSearchAdapter<?, ?> adapter;

    public RealmSearchView(Context context) {
        this(context, null);
    }

    public RealmSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        searchBar = new EditText(context);
        searchBar.setSingleLine(true);
        searchBar.setInputType(InputType.TYPE_CLASS_TEXT);
        searchBar.setHint("Search");
        addView(searchBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        realmRecyclerView = new RealmRecyclerView(context);
        addView(realmRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) adapter.filter(s.toString());
            }
        });
    }

    public void setAdapter(RealmSearchAdapter<?, ?> adapter) {
        this.adapter = adapter;
        realmRecyclerView.setAdapter(adapter);
        adapter.filter(getSearchBarText().toString());
    }

    public void addSearchBarTextChangedListener(TextWatcher watcher) {
        searchBar.addTextChangedListener(watcher);
    }

    public Editable getSearchBarText() {
        return searchBar.getText();
    }
}
