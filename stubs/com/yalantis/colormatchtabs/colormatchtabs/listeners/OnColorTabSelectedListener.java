// Stand-in for ColorMatchTabs' selection listener (com.yalantis:colormatchtabs, not served).
package com.yalantis.colormatchtabs.colormatchtabs.listeners;

import com.yalantis.colormatchtabs.colormatchtabs.model.ColorTab;

public interface OnColorTabSelectedListener {
    void onSelectedTab(ColorTab tab);

    void onUnselectedTab(ColorTab tab);
}
