/*
 * Keeps the pages in one list: addFragment appends, getItem and getCount read it by index and
 * size, and getPageTitle asks that fragment for its title. addFragment does not call
 * notifyDataSetChanged.
 */
package com.bradavel.khmersongs.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradavel.khmersongs.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the fragments in the order they were added; each tab shows its fragment's title.
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments = new ArrayList<>();

    public BaseFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(BaseFragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to getCount() minus 1; any other index throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
