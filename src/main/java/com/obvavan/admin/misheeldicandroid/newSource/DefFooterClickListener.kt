package com.obvavan.admin.misheeldicandroid.newSource

import android.view.View

/**
 * Listener for the definition list footer; taps there deliberately do nothing.
 */
class DefFooterClickListener: View.OnClickListener {
    override fun onClick(v: View) {
        // Footer clicks are ignored
    }
}
