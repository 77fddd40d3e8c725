package com.brinovex.vieewbeta;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class ViewPagerTabListener implements TabLayout.OnTabSelectedListener {
    final ViewPager viewPager;

    @Override
    public void b(TabLayout.Tab tab) {
        // Only this callback moves the pager. The a and c callbacks do nothing.
        viewPager.setCurrentItem(tab.c());
    }

    @Override
    public void a(TabLayout.Tab tab) {
    }

    @Override
    public void c(TabLayout.Tab tab) {
    }
    ViewPagerTabListener(ViewPager pager) {
        viewPager = pager;
    }
}
