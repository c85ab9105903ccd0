// Stand-in for AndroidImageSlider's BaseSliderView (com.daimajia.slider). A slide: its view comes
// from getView(), its picture is loaded with Picasso, and a tap on it calls the slide click listener
// with the slide.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class BaseSliderView {

    /**
     * Only CenterCrop exists here, unlike the library, which also offers Fit, CenterInside and
     * FitCenterCrop.
     */
    public enum ScaleType {
        CenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected Context mContext;
    private Bundle bundle;
    private String url;
    private ScaleType scaleType;
    private OnSliderClickListener listener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    /** The slide's view */
    public abstract View getView();

    public Context getContext() {
        return mContext;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    protected void bindEventAndShow(View view, ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (url != null) {
            RequestCreator request = Picasso.with(mContext).load(url);
            // A slide with no scale type set loads unscaled here, while the library defaults to
            // Fit.
            if (scaleType == ScaleType.CenterCrop) {
                request.fit().centerCrop();
            }
            request.into(target);
        }
    }
}
