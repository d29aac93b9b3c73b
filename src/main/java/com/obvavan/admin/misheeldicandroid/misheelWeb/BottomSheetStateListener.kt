/*
 * Bottom sheet callback whose slide and state-change hooks both do nothing, so attaching it
 * changes no behavior.
 */
package com.obvavan.admin.misheeldicandroid.misheelWeb

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetStateListener: BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {

    }

    override fun onStateChanged(bottomSheet: View, state: Int) {

    }
}
