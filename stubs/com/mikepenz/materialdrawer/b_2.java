// Stand-in for MaterialDrawer's AccountHeaderBuilder (shrunk name).
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Typeface;

import com.mikepenz.materialdrawer.d.a.d_2;

public class b_2 {

    private Activity activity;
    private Typeface typeface;
    private d_2 profile;
    private int background;
    private a_2.c_2 imageListener;
    private a_2.d_2 selectionListener;

    /** withActivity */
    public b_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** withTypeface */
    public b_2 a(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** addProfiles: the header shows the first one */
    public b_2 a(d_2... profiles) {
        if (profile == null && profiles.length > 0) {
            profile = profiles[0];
        }
        return this;
    }

    /** withHeaderBackground(drawable resource) */
    public b_2 a(int background) {
        this.background = background;
        return this;
    }

    /** A display option of the header list; this header has no profile list, so it changes nothing. */
    public b_2 b(boolean option) {
        return this;
    }

    /** A display option of the header list; this header has no profile list, so it changes nothing. */
    public b_2 a(boolean option) {
        return this;
    }

    /** withOnAccountHeaderProfileImageListener */
    public b_2 a(a_2.c_2 imageListener) {
        this.imageListener = imageListener;
        return this;
    }

    /** withOnAccountHeaderSelectionViewClickListener */
    public b_2 a(a_2.d_2 selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    /** build */
    public a_2 a() {
        return new a_2(activity, typeface, profile, background, imageListener, selectionListener);
    }
}
