/*
 * Supplies pager pages from a list of fragments: the page count is the list size, and each
 * position maps to the fragment at that index.
 */
package com.selvirel.tensems;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public PagerFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // Keeps the caller's list itself in place of the empty initial list.
        this.fragments = fragments;
    }

    // Page fragment at the given position
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // Number of pages
    @Override
    public int getCount() {
        return fragments.size();
    }
}
