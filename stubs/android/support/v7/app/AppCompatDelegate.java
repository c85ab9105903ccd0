// Stands in for the support library's AppCompatDelegate.
package android.support.v7.app;

public final class AppCompatDelegate {

    /** The framework reads vector drawables everywhere by itself, so there is nothing to switch on. */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
