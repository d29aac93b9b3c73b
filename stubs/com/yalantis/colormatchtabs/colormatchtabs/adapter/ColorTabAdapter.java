// Stand-in for ColorMatchTabs' tab factory (com.yalantis:colormatchtabs, not served).
package com.yalantis.colormatchtabs.colormatchtabs.adapter;

import android.graphics.drawable.Drawable;

import com.yalantis.colormatchtabs.colormatchtabs.colortabs.ColorMatchTabLayout;
import com.yalantis.colormatchtabs.colormatchtabs.model.ColorTab;

public final class ColorTabAdapter {
    private ColorTabAdapter() {}

    /** A new tab for the layout; it shows once passed to {@link ColorMatchTabLayout#addTab}. */
    public static ColorTab createColorTab(ColorMatchTabLayout tabLayout, String text, int selectedColor, Drawable icon) {
        return new ColorTab(text, icon, selectedColor);
    }
}
