// Stand-in for AndroidImageSlider's BaseSliderView (com.daimajia.slider), which the code also calls
// under its shrunk name com.daimajia.slider.library.b.a_2 (joined here, see notes/joins.md). A
// slide: its view comes from e(), its picture is loaded with Picasso, and a tap on it calls the
// slide click listener with the slide.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    /** mContext */
    protected Context a;
    private Bundle bundle;
    private String url;
    private ScaleType scaleType;
    private OnSliderClickListener listener;

    protected BaseSliderView(Context context) {
        a = context;
    }

    /** getView: the slide's view */
    public abstract View e();

    /** getContext */
    public Context d() {
        return a;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** image(url) */
    public BaseSliderView a(String url) {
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

    /** bindEventAndShow(view, target) */
    protected void a(View view, ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (url != null) {
            RequestCreator request = Picasso.with(a).load(url);
            if (scaleType == ScaleType.CenterCrop) {
                request.fit().centerCrop();
            }
            request.into(target);
        }
    }
}
