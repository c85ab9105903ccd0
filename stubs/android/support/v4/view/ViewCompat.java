// Stands in for the support library's ViewCompat.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    public static void setTransitionName(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }
}
