package com.valrilia.www.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A thumbnail with rounded corners, the same 10 pixels that RoundedTransformation gives the
 * review pictures.
 */
public class RoundedImageView extends AppCompatImageView {

    private static final float RADIUS = 10f;

    private final Path outline = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        outline.reset();
        outline.addRoundRect(bounds, RADIUS, RADIUS, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(outline);
        super.onDraw(canvas);
        canvas.restore();
    }
}
