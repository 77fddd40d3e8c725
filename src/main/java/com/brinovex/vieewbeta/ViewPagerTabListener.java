package com.brinovex.vieewbeta;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class ViewPagerTabListener implements TabLayout.OnTabSelectedListener {
    final ViewPager viewPager;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only this callback moves the pager. The reselected and unselected callbacks do nothing.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
    ViewPagerTabListener(ViewPager pager) {
        viewPager = pager;
    }
}
