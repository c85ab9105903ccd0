// Stands in for the design library's Snackbar: a bar with the text along the bottom of the screen's
// content, replacing the one shown before.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;

    private static TextView shown;

    private final FrameLayout parent;
    private final TextView bar;
    private final int duration;

    private Snackbar(FrameLayout parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new TextView(parent.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xFF323232);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        bar.setElevation(padding / 2f);
    }

    /** The bar goes into the nearest FrameLayout at or above the view. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        View parent = view;
        while (!(parent instanceof FrameLayout)) {
            parent = (View) parent.getParent();
        }
        return new Snackbar((FrameLayout) parent, text, duration);
    }

    /** No action button is ever added, so there is nothing to colour. */
    public Snackbar setActionTextColor(int color) {
        return this;
    }

    /** Stays until replaced when LENGTH_INDEFINITE, else for a few seconds. */
    public void show() {
        if (shown != null && shown.getParent() != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = bar;
        parent.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != LENGTH_INDEFINITE) {
            bar.postDelayed(() -> parent.removeView(bar), 2750);
        }
    }
}
