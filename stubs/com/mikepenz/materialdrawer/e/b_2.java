// Stand-in for MaterialDrawer's DrawerImageLoader (shrunk name): holds the app's loader for the
// pictures the drawer shows from a URL.
package com.mikepenz.materialdrawer.e;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public class b_2 {

    /** IDrawerImageLoader */
    public interface b_3 {
        /** set(imageView, uri, placeholder) */
        void a(ImageView imageView, Uri uri, Drawable placeholder);

        /** cancel(imageView) */
        void a(ImageView imageView);
    }

    private static b_2 instance;
    private final b_3 loader;

    private b_2(b_3 loader) {
        this.loader = loader;
    }

    /** init(loader) */
    public static b_2 a(b_3 loader) {
        instance = new b_2(loader);
        return instance;
    }

    /** Loads url into imageView through the app's loader, after cancelling what it was loading. */
    public static void load(ImageView imageView, String url) {
        if (instance != null && url != null) {
            instance.loader.a(imageView);
            instance.loader.a(imageView, Uri.parse(url), null);
        }
    }
}
