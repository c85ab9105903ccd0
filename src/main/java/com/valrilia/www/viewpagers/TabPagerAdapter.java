package com.valrilia.www.viewpagers;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.t;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per added fragment, in the order added, titled with the given text.
 */
public class TabPagerAdapter extends t {

    private final List<i> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(n fm) {
        super(fm);
    }

    public void addFragment(i fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public i a(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
