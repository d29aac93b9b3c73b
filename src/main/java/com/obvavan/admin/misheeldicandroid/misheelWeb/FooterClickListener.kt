/*
 * Click listener whose onClick ignores the tapped view and does nothing.
 */
package com.obvavan.admin.misheeldicandroid.misheelWeb

import android.view.View

class FooterClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
