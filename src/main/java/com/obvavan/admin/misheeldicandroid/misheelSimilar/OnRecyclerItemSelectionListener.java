/*
 * Callback reporting a selected item's position together with the item object.
 */
package com.obvavan.admin.misheeldicandroid.misheelSimilar;

public interface OnRecyclerItemSelectionListener {

    void onItemSelection(int position,Object object);
}
