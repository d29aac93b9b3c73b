// Stand-in for ColorMatchTabs' pager hook (com.yalantis:colormatchtabs, not served): the tab layout
// follows the ViewPager's page.
package com.yalantis.colormatchtabs.colormatchtabs.listeners;

import androidx.viewpager.widget.ViewPager;

import com.yalantis.colormatchtabs.colormatchtabs.colortabs.ColorMatchTabLayout;

public class ColorTabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ColorMatchTabLayout tabLayout;

    public ColorTabLayoutOnPageChangeListener(ColorMatchTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        tabLayout.select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
