// Stands in for the support library's ActionBar: the framework action bar under the shrunk member names.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setHomeAsUpIndicator */
    public void a(Drawable indicator) {
        bar.setHomeAsUpIndicator(indicator);
    }

    /** setDisplayShowHomeEnabled */
    public void a(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    /** hide */
    public void b() {
        bar.hide();
    }

    /** setDisplayHomeAsUpEnabled */
    public void b(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setDisplayShowTitleEnabled */
    public void c(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** setDisplayShowCustomEnabled */
    public void d(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    /** setHomeButtonEnabled */
    public void e(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }
}
