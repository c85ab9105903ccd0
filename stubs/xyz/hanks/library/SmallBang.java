// Stand-in for SmallBang (xyz.hanks.library): the "like" animation. The view gets a
// short scale pulse (the burst of coloured dots is not drawn), and the listener is told when it
// starts and when it ends.
package xyz.hanks.library;

import android.app.Activity;
import android.view.View;

public class SmallBang {

    private SmallBang() {
    }

    public static SmallBang attach2Window(Activity activity) {
        return new SmallBang();
    }

    public void setColors(int[] colors) {
        // the dots are not drawn, so their colours are not kept
    }

    public void bang(final View view, final SmallBangListener listener) {
        listener.onAnimationStart();
        view.setScaleX(0.2f);
        view.setScaleY(0.2f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationEnd();
            }
        });
    }
}
