// Stand-in for MaterialDrawer's DrawerImageLoader: holds the app's loader for the pictures the
// drawer shows from a URL.
package com.mikepenz.materialdrawer.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public class DrawerImageLoader {

    public interface IDrawerImageLoader {
        void set(ImageView imageView, Uri uri, Drawable placeholder);

        void cancel(ImageView imageView);
    }

    private static DrawerImageLoader instance;
    private final IDrawerImageLoader loader;

    private DrawerImageLoader(IDrawerImageLoader loader) {
        this.loader = loader;
    }

    public static DrawerImageLoader init(IDrawerImageLoader loader) {
        instance = new DrawerImageLoader(loader);
        return instance;
    }

    /** Loads url into imageView through the app's loader, after cancelling what it was loading. */
    public static void load(ImageView imageView, String url) {
        if (instance != null && url != null) {
            instance.loader.cancel(imageView);
            instance.loader.set(imageView, Uri.parse(url), null);
        }
    }
}
