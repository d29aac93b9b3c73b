/*
 * Bottom-sheet callback registered on the sentence sheet; both the state-change hook and the slide
 * hook are empty, so moving the sheet starts no extra work.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class MisheelBottomSheetCallback() : BottomSheetBehavior.BottomSheetCallback() {


    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }



}
