// Stands in for the design library's CollapsingToolbarLayout: a FrameLayout that never collapses;
// its title goes to the toolbar inside it, in the expanded title colour.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toolbar;

public class CollapsingToolbarLayout extends FrameLayout {

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(CharSequence title) {
        Toolbar toolbar = toolbar(this);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public void setExpandedTitleColor(int color) {
        Toolbar toolbar = toolbar(this);
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);
        }
    }

    // The colours below belong to the collapsed state, which this layout never reaches.

    public void setCollapsedTitleTextColor(int color) {
    }

    public void setContentScrimColor(int color) {
    }

    public void setStatusBarScrimColor(int color) {
    }

    private static Toolbar toolbar(ViewGroup group) {
        for (int index = 0; index < group.getChildCount(); index++) {
            View child = group.getChildAt(index);
            Toolbar found = child instanceof Toolbar ? (Toolbar) child
                    : child instanceof ViewGroup ? toolbar((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
