package com.obvavan.admin.misheeldicandroid.newSource

import android.view.View

/**
 * Listener for the proverb list footer; taps there deliberately do nothing.
 */
class ProverbFooterClickListener: View.OnClickListener {
    override fun onClick(v: View) {
        // Footer clicks are ignored
    }
}
