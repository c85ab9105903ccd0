// Stand-in for FishBun's FishBunCreator: the picker's settings, then startAlbum() opens
// PickerActivity for request code 27; the picked URIs come back under the "intent_path" extra.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.sangcomz.fishbun.a.a.a.a_2;

public class FishBunCreator {

    static final int ALBUM_REQUEST_CODE = 27;
    static final String INTENT_PATH = "intent_path";

    /** The settings of the picker last started, read by PickerActivity. */
    static FishBunCreator current;

    private final Activity activity;
    a_2 imageAdapter;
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

    /** setImageAdapter */
    public FishBunCreator a(a_2 imageAdapter) {
        this.imageAdapter = imageAdapter;
        return this;
    }

    /** setMaxCount */
    public FishBunCreator a(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** setMinCount */
    public FishBunCreator b(int minCount) {
        this.minCount = minCount;
        return this;
    }

    /** setActionBarColor(actionBar, statusBar, isStatusBarLight) */
    public FishBunCreator a(int actionBarColor, int statusBarColor, boolean statusBarLight) {
        this.actionBarColor = actionBarColor;
        this.statusBarColor = statusBarColor;
        return this;
    }

    /** setActionBarTitleColor */
    public FishBunCreator c(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    /** setOkButtonDrawable */
    public FishBunCreator b(Drawable okDrawable) {
        this.okDrawable = okDrawable;
        return this;
    }

    /** setHomeAsUpIndicatorDrawable */
    public FishBunCreator a(Drawable homeDrawable) {
        this.homeDrawable = homeDrawable;
        return this;
    }

    /** startAlbum */
    public void a() {
        current = this;
        activity.startActivityForResult(new Intent(activity, PickerActivity.class), ALBUM_REQUEST_CODE);
    }
}
