/*
 * Adapts a PageViewManager to a fragment pager: the page count comes from the manager, and each
 * position is turned into an OnboardingPageFragment built from that position's page.
 */
package com.sysabex.onboard.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sysabex.onboard.fragments.OnboardingPageFragment;
import com.sysabex.onboard.manager.PageViewManager;

public class SlidePageAdapter extends FragmentPagerAdapter {
    PageViewManager mPageMgr;

    public SlidePageAdapter(FragmentManager fm, PageViewManager pageViewManager) {
        super(fm);
        this.mPageMgr = pageViewManager;
    }

    @Override
    public int getCount() {
        return mPageMgr.numPages();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call, so getPage must accept every position from 0 to
        // getCount() - 1.
        return OnboardingPageFragment.newInstance(mPageMgr.getPage(position));
    }
}
