// Stand-in for MaterialDrawer's BezelImageView: an ImageView clipped to a circle.
package com.mikepenz.materialdrawer.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class BezelImageView extends ImageView {

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This clips by outline, from API 21 on, whereas the library draws a mask.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
