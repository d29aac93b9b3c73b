package com.obvavan.admin.misheeldicandroid.newSource

import android.view.View

/**
 * Listener for the idiom list footer; taps there deliberately do nothing.
 */
class IdiomFooterClickListener: View.OnClickListener {
    override fun onClick(v: View) {
        // Footer clicks are ignored
    }
}
