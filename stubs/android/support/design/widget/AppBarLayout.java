// Stands in for the design library's AppBarLayout: a vertical LinearLayout that nothing scrolls
// away, so after each layout it reports the offset 0 (fully expanded) to its listeners.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();
    private boolean offsetReported;

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        // Adds the listener again if it is already present, where the library keeps a single entry
        // per listener.
        listeners.add(listener);
        offsetReported = false;
        requestLayout();
    }

    public void removeOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.remove(listener);
    }

    /** How far the bar could collapse: its children's heights above their minimum heights. */
    public int getTotalScrollRange() {
        int range = 0;
        // Sums every child, while the library counts only children with scroll flags and stops at
        // the first child without them.
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            range += Math.max(0, child.getHeight() - child.getMinimumHeight());
        }
        return range;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || !offsetReported) {
            offsetReported = true;
            for (OnOffsetChangedListener listener : new ArrayList<>(listeners)) {
                listener.onOffsetChanged(this, 0);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Reads no scroll flags, unlike the library's LayoutParams, so a child's layout_scrollFlags
     * have no effect.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
