package com.obvavan.admin.misheeldicandroid.LessonItems

import androidx.fragment.app.Fragment

/** PLACEHOLDER until helper lessons' lessons tab lands. */
class LessonItemsFragment : Fragment() {
    companion object {
        fun newInstance(): LessonItemsFragment = LessonItemsFragment()
    }
}
