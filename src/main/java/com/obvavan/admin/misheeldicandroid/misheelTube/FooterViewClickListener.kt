/*
 * BlogRecyclerViewAdapter sets this on each bound footer; its onClick body is empty.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube

import android.view.View

class FooterViewClickListener : View.OnClickListener {

    override fun onClick(view: View) {
    }
}
