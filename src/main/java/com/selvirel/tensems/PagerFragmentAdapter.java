package com.selvirel.tensems;

import android.support.v4.a.t;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions index straight into the given list, so the list order is the page order.
 */
public class PagerFragmentAdapter extends t {
    private List<android.support.v4.a.j> fragments = new ArrayList<android.support.v4.a.j>();

    public PagerFragmentAdapter(android.support.v4.a.o fm, ArrayList<android.support.v4.a.j> fragments) {
        super(fm);
        // The caller's list is kept rather than copied.
        this.fragments = fragments;
    }

    // Page fragment at the given position
    @Override
    public android.support.v4.a.j a(int position) {
        return fragments.get(position);
    }

    // Number of pages
    @Override
    public int b() {
        return fragments.size();
    }
}
