// Stand-in for Clans' FloatingActionButton (com.github.clans.fab): a round button in the theme's
// accent colour.
package com.github.clans.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // No fab_ colour, size or shadow attribute is read; the theme accent, else grey, fills the
        // circle.
        circle.setColor(theme.getColor(0, 0xFF888888));
        theme.recycle();
        setBackground(circle);
    }
}
