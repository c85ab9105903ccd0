// Stands in for the support library's FragmentPagerAdapter (android.support.v4.app, shrunk to t):
// each page is a fragment, kept once made; a page leaving the offscreen limit loses only its view.
package android.support.v4.a;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class t extends PagerAdapter {

    private final n manager;
    private final SparseArray<i> fragments = new SparseArray<>();
    private i primary;

    public t(n fm) {
        manager = fm;
    }

    /** getItem: makes the fragment for the position; called once per position. */
    public abstract i a(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        i fragment = fragments.get(position);
        if (fragment == null) {
            fragment = a(position);
            fragments.put(position, fragment);
        }
        if (fragment != primary) {
            fragment.f(false);
        }
        View view = manager.createView(fragment, container, View.NO_ID);
        if (view != null) {
            container.addView(view);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        manager.destroyView((i) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((i) object).view == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != primary) {
            if (primary != null) {
                primary.f(false);
            }
            primary = (i) object;
            primary.f(true);
        }
    }
}
