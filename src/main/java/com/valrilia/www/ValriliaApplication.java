/*
 * Sets up app-wide services once per process. The static block turns on vector drawables from
 * resources when the class loads, before onCreate runs. onCreate then activates Facebook app event
 * logging, runs the initPlugins hook, installs the default Calligraphy font and the navigation
 * drawer image loader, and starts Crashlytics through Fabric last. initPlugins is protected and
 * empty, so a subclass can add setup that runs after event logging and before fonts and crash
 * reporting.
 */
package com.valrilia.www;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AppCompatDelegate;
import android.widget.ImageView;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

public class ValriliaApplication extends Application {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        initPlugins();
        initFontsAndImages();
        initCrashlytics();
    }

    private void initCrashlytics() {
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(this, new Crashlytics.Builder()
                .core(crashlyticsCore)
                .build());
    }

    protected void initPlugins() {

    }

    protected void initFontsAndImages() {
        uk.co.chrisjenx.calligraphy.CalligraphyConfig.initDefault(new uk.co.chrisjenx.calligraphy.CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Raleway-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        //initialize and create the image loader logic
        DrawerImageLoader.init(new com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                // A URI whose text contains "150x150" is never fetched; the hamburger drawable is
                // shown instead. Any other URI is loaded by Picasso, with the hamburger as both
                // placeholder and error image.
                if (!uri.toString().contains("150x150")) {
                    Picasso.with(imageView.getContext()).load(uri).placeholder(R.drawable.hamburger).error(R.drawable.hamburger).into(imageView);
                } else {
                    Picasso.with(imageView.getContext()).load(R.drawable.hamburger).placeholder(R.drawable.hamburger).error(R.drawable.hamburger).into(imageView);
                }
            }

            @Override
            public void cancel(ImageView imageView) {
                // Cancelling the pending Picasso request for this view stops an earlier load from
                // landing in a drawer image view that is being reused.
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
            }
        });
    }

}
