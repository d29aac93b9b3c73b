// Stand-in for ColorMatchTabs' tab bar (com.yalantis:colormatchtabs, not served): a row of tabs,
// each showing its icon and name; a tap selects a tab (drawn in its colour) and tells the listeners.
package com.yalantis.colormatchtabs.colormatchtabs.colortabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.colormatchtabs.colormatchtabs.listeners.OnColorTabSelectedListener;
import com.yalantis.colormatchtabs.colormatchtabs.model.ColorTab;

import java.util.ArrayList;
import java.util.List;

public class ColorMatchTabLayout extends LinearLayout {
    private static final int UNSELECTED_COLOR = Color.GRAY;
    private final List<ColorTab> tabs = new ArrayList<>();
    private final List<OnColorTabSelectedListener> listeners = new ArrayList<>();
    private int selected = -1;

    public ColorMatchTabLayout(Context context) {
        this(context, null);
    }

    public ColorMatchTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(final ColorTab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        int pad = dp(6);
        view.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(tab.getIcon());
        view.addView(icon, new LayoutParams(dp(24), dp(24)));
        TextView name = new TextView(getContext());
        name.setText(tab.getText());
        name.setPadding(dp(4), 0, 0, 0);
        view.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab.getPosition());
            }
        });
        tab.setView(view);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        // The first tab starts selected, as the bar opens on page 0.
        if (selected < 0) {
            selected = 0;
        }
        paint();
    }

    public int count() {
        return tabs.size();
    }

    public void addOnColorTabSelectedListener(OnColorTabSelectedListener listener) {
        listeners.add(listener);
    }

    /** Selects the tab at position; a change is drawn and reported to every listener. */
    public void select(int position) {
        if (position < 0 || position >= tabs.size() || position == selected) {
            return;
        }
        ColorTab previous = selected >= 0 ? tabs.get(selected) : null;
        selected = position;
        paint();
        for (OnColorTabSelectedListener l : new ArrayList<>(listeners)) {
            if (previous != null) {
                l.onUnselectedTab(previous);
            }
            l.onSelectedTab(tabs.get(position));
        }
    }

    private void paint() {
        for (ColorTab tab : tabs) {
            boolean on = tab.getPosition() == selected;
            int color = on ? tab.getSelectedColor() : UNSELECTED_COLOR;
            LinearLayout view = (LinearLayout) tab.getView();
            view.setSelected(on);
            ((TextView) view.getChildAt(1)).setTextColor(color);
            Drawable icon = tab.getIcon();
            if (icon != null) {
                icon.mutate().setTint(color);
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
