package com.obvavan.admin.misheeldicandroid.misheelTube

import androidx.fragment.app.Fragment

/** PLACEHOLDER until helper video's video tab (TubeItemsFragment.kt) joins the build. */
class TubeItemsFragment : Fragment() {
    companion object {
        fun newInstance(): TubeItemsFragment = TubeItemsFragment()
    }
}
