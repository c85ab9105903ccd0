// Stand-in for FishBun's FishBunCreator: the picker's settings, then startAlbum() opens
// PickerActivity for request code 27; the picked URIs come back under the "intent_path" extra.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter;

public class FishBunCreator {

    static final int ALBUM_REQUEST_CODE = 27;
    static final String INTENT_PATH = "intent_path";

    /** The settings of the picker last started, read by PickerActivity. */
    static FishBunCreator current;

    private final Activity activity;
    PicassoAdapter imageAdapter;
    int maxCount = 10;
    int minCount = 1;
    int actionBarColor;
    int statusBarColor;
    int titleColor;
    Drawable okDrawable;
    Drawable homeDrawable;

    FishBunCreator(Activity activity) {
        this.activity = activity;
    }

    public FishBunCreator setImageAdapter(PicassoAdapter imageAdapter) {
        this.imageAdapter = imageAdapter;
        return this;
    }

    public FishBunCreator setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FishBunCreator setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    /**
     * The statusBarLight argument is ignored here, while FishBun uses it for dark status-bar
     * icons.
     */
    public FishBunCreator setActionBarColor(int actionBarColor, int statusBarColor, boolean statusBarLight) {
        this.actionBarColor = actionBarColor;
        this.statusBarColor = statusBarColor;
        return this;
    }

    public FishBunCreator setActionBarTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public FishBunCreator setOkButtonDrawable(Drawable okDrawable) {
        this.okDrawable = okDrawable;
        return this;
    }

    public FishBunCreator setHomeAsUpIndicatorDrawable(Drawable homeDrawable) {
        this.homeDrawable = homeDrawable;
        return this;
    }

    public void startAlbum() {
        current = this;
        activity.startActivityForResult(new Intent(activity, PickerActivity.class), ALBUM_REQUEST_CODE);
    }
}
