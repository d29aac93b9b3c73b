/*
 * Callback pair that reports whether a network operation failed or succeeded.
 */
package com.obvavan.admin.misheeldicandroid.newSource.commons;

public interface NetworkResultListener {
    void networkFail();

    void networkSuccess();
}
