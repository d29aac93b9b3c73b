/*
 * Click handler that BlogRecyclerViewAdapter attaches to its footer row; a tap on the footer has
 * no effect.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.view.View

class BlogFooterClickListener() : View.OnClickListener {
    override fun onClick(v: View) {

    }

}
