// Stands in for the design library's TabLayout: one tab per pager page, titled by the adapter,
// switching the pager when tapped and following it, with a line under the selected tab.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends HorizontalScrollView {

    private final LinearLayout strip;
    private final Paint indicator = new Paint();
    private int normalColor = Color.GRAY, selectedColor = Color.BLACK;
    private int selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Only the theme's colorAccent is read; the layout's tabIndicatorColor, tabTextColor and
        // other TabLayout attributes are ignored.
        TypedArray accent = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        indicator.setColor(accent.getColor(0, Color.WHITE));
        accent.recycle();
    }

    public void setupWithViewPager(final ViewPager pager) {
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Tabs are built once from the adapter, whereas the library rebuilds them when the
        // adapter's data changes.
        for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(position));
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            final int page = position;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Each call adds another listener and never removes the one from an earlier call, where
        // the library removes its previous listener first.
        pager.addOnPageChangeListener(this::select);
        select(pager.getCurrentItem());
    }

    public void setTabTextColors(int normal, int selectedTab) {
        normalColor = normal;
        selectedColor = selectedTab;
        select(selected);
    }

    public int getTabCount() {
        return strip.getChildCount();
    }

    /** The tab's view (a Tab in the library). */
    public View getTabAt(int index) {
        return strip.getChildAt(index);
    }

    private void select(int position) {
        selected = position;
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, normalColor});
        for (int index = 0; index < strip.getChildCount(); index++) {
            TextView tab = (TextView) strip.getChildAt(index);
            tab.setTextColor(colors);
            tab.setSelected(index == position);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = strip.getChildAt(selected);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - 2 * getResources().getDisplayMetrics().density, tab.getRight(), getHeight(), indicator);
        }
    }
}
