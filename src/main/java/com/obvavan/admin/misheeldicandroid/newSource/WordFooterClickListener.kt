package com.obvavan.admin.misheeldicandroid.newSource

import android.view.View

/**
 * Listener for the word list footer; taps there deliberately do nothing.
 */
class WordFooterClickListener: View.OnClickListener {
    override fun onClick(v: View) {
        // Footer clicks are ignored
    }
}
