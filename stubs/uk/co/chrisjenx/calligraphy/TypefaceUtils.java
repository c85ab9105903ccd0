// Stand-in for Calligraphy's TypefaceUtils: loads a font from the assets once and keeps it.
package uk.co.chrisjenx.calligraphy;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtils {

    private static final Map<String, Typeface> cache = new HashMap<>();

    /** The typeface, or null when the asset is no font. */
    public static synchronized Typeface load(AssetManager assets, String path) {
        if (!cache.containsKey(path)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(assets, path);
            } catch (RuntimeException e) {
                // left null: the text keeps its own typeface
            }
            cache.put(path, typeface);
        }
        return cache.get(path);
    }
}
