/*
 * Pager adapter that serves fragments straight from the list it was given, so the page count and
 * order follow that list.
 */
package com.jalvolia.zhengju.cloud.framework;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页页签适配器. Uses the setUserVisibleHint behaviour, which BaseFragment's lazy visibility
 * callbacks rely on.
 */
public class CustomerViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList;

    public CustomerViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        // With this behaviour the pages get setUserVisibleHint calls rather than lifecycle limits
        // on the current page.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
