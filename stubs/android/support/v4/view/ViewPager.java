// Stands in for the support library's ViewPager: shows one page of its adapter at a time, keeps the
// pages within the offscreen limit created, and turns a horizontal swipe into the next or previous page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final SparseArray<Object> pages = new SparseArray<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private int current;
    private int offscreenLimit = 1;
    private float downX, downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            for (int index = 0; index < pages.size(); index++) {
                adapter.destroyItem(this, pages.keyAt(index), pages.valueAt(index));
            }
        }
        pages.clear();
        adapter = newAdapter;
        current = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /** Switches at once; there is no scrolling animation. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item != current) {
            current = item;
            populate();
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(current);
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    // Creates the pages within the limit of the current one, destroys the others, shows the current.
    private void populate() {
        if (adapter == null) {
            return;
        }
        for (int index = pages.size() - 1; index >= 0; index--) {
            int position = pages.keyAt(index);
            if (Math.abs(position - current) > offscreenLimit || position >= adapter.getCount()) {
                adapter.destroyItem(this, position, pages.valueAt(index));
                pages.removeAt(index);
            }
        }
        int last = Math.min(adapter.getCount() - 1, current + offscreenLimit);
        for (int position = Math.max(0, current - offscreenLimit); position <= last; position++) {
            if (pages.get(position) == null) {
                pages.put(position, adapter.instantiateItem(this, position));
            }
        }
        Object shown = pages.get(current);
        if (shown != null) {
            adapter.setPrimaryItem(this, current, shown);
        }
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // Pages other than the current one stay attached but are set to GONE here, whereas the
            // library's ViewPager lays every created page out side by side and scrolls between
            // them.
            child.setVisibility(shown != null && adapter.isViewFromObject(child, shown) ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        float dx = event.getX() - downX;
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(event.getY() - downY)
                && !canScroll(this, false, (int) dx, (int) event.getX(), (int) event.getY());
    }

    /** Whether the view (if checkView) or a child under x, y can scroll horizontally by -dx; then the drag is theirs. */
    protected boolean canScroll(View view, boolean checkView, int dx, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = group.getChildCount() - 1; index >= 0; index--) {
                View child = group.getChildAt(index);
                int childX = x + group.getScrollX() - child.getLeft(), childY = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && childX >= 0 && childX < child.getWidth() && childY >= 0
                        && childY < child.getHeight() && canScroll(child, true, dx, childX, childY)) {
                    return true;
                }
            }
        }
        return checkView && view.canScrollHorizontally(-dx);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // The page does not follow the finger during the drag here; only on release, a move of
            // more than a quarter of the width turns exactly one page, with no regard to fling
            // velocity as in the library.
            if (Math.abs(dx) > getWidth() / 4f) {
                setCurrentItem(current + (dx < 0 ? 1 : -1), true);
            }
        }
        return true;
    }
}
