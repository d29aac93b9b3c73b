// Stand-in for ColorMatchTabs' tab model (com.yalantis:colormatchtabs, not served): one tab's
// name, icon, colour and position in its ColorMatchTabLayout.
package com.yalantis.colormatchtabs.colormatchtabs.model;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ColorTab {
    String text;
    Drawable icon;
    int selectedColor;
    int position;
    View view;

    public ColorTab(String text, Drawable icon, int selectedColor) {
        this.text = text;
        this.icon = icon;
        this.selectedColor = selectedColor;
    }

    public String getText() { return text; }
    public Drawable getIcon() { return icon; }
    public int getSelectedColor() { return selectedColor; }
    public int getPosition() { return position; }
    public View getView() { return view; }
    public void setPosition(int position) { this.position = position; }
    public void setView(View view) { this.view = view; }
}
