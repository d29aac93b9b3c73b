/*
 * Callback that receives the clicked list position and an arbitrary attached tag object.
 */
package com.obvavan.admin.misheeldicandroid.newSource.commons;

public interface OnRecyclerItemClickListener {
     void onItemClick(int position, Object tag);
}
