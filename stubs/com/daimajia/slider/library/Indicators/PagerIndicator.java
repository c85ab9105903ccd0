// Stand-in for AndroidImageSlider's PagerIndicator: one dot per slide, the shown slide's dot solid.
package com.daimajia.slider.library.Indicators;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Redraws its dots only when show is called: density-scaled 8-pixel ovals, the current one opaque
 * white, the rest faded.
 */
public class PagerIndicator extends LinearLayout {

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Shows count dots with the one at current marked. */
    public void show(int count, int current) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
    }
}
