/*
 * Callback an adapter fires when its final row is bound, to ask for more items.
 */
package com.obvavan.admin.misheeldicandroid.newSource.commons;

public interface IAutoLoadListener {
    void onAutoLoad();
}
