package com.obvavan.admin.misheeldicandroid.LessonItems.Grammar

import android.view.View

/**
 * Click listener for the footer of the verb list; clicks are ignored.
 */
internal class VerbListFooterClickListener : View.OnClickListener {
    /**
     * Consumes the click with no action, so footer taps do nothing.
     */
    override fun onClick(v: View) {

    }

}
