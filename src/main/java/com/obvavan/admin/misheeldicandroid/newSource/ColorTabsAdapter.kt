/*
 * Supplies the view pager with a new fragment for each tab, chosen by position: list items,
 * lessons or tube items.
 */
package com.obvavan.admin.misheeldicandroid.newSource

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.obvavan.admin.misheeldicandroid.LessonItems.LessonItemsFragment
import com.obvavan.admin.misheeldicandroid.misheelTube.TubeItemsFragment

class ColorTabsAdapter(fragmentManager: FragmentManager, private val amountTabs: Int) : FragmentStatePagerAdapter(fragmentManager) {
    /**
     * Positions 0 and 1 get fixed fragments, and every position from 2 up gets a
     * TubeItemsFragment, so an amountTabs above 3 repeats that tab.
     */
    override fun getItem(position: Int): Fragment {
        if(position == 0){
            // list items fragment
            return ListItemsFragment.newInstance()
        }else if(position == 1){
            // lesson fragment
            return LessonItemsFragment.newInstance()
        }else{
            // tube fragment
            return TubeItemsFragment.newInstance()
        }

    }

    /**
     * The pager asks for exactly this many pages, so 3 shows each fragment once.
     */
    override fun getCount(): Int {
        return this.amountTabs
    }
}
