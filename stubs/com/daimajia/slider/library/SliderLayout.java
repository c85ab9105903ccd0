// Stand-in for AndroidImageSlider's SliderLayout: shows one slide at a time, moves to the next
// every four seconds while cycling, and marks the shown slide on its indicator.
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * Keeps every slide as a child view and hides all but the current one, with no swiping, unlike the
 * library's ViewPager-based layout.
 */
public class SliderLayout extends RelativeLayout {

    private PagerIndicator indicator;
    private int current;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 0) {
                show((current + 1) % getChildCount());
            }
            postDelayed(this, 4000);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        addView(slider.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(current);
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        this.indicator = indicator;
        show(current);
    }

    public void startAutoCycle() {
        removeCallbacks(cycle);
        postDelayed(cycle, 4000);
    }

    public void stopAutoCycle() {
        removeCallbacks(cycle);
    }

    private void show(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        if (indicator != null) {
            indicator.show(getChildCount(), position);
        }
    }
}
