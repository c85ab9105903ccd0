// Stands in for the support library's PagerAdapter.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    /** Adds the page for the position to the container and returns its key object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /** Called with the page the pager shows. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /** The tab title of the page; none by default. */
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
