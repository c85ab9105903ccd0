// Stand-in for SmallBang (xyz.hanks.library), shrunk name: the "like" animation. The view gets a
// short scale pulse (the burst of coloured dots is not drawn), and the listener is told when it
// starts and when it ends.
package h.a.a;

import android.app.Activity;
import android.view.View;

public class a_2 {

    private a_2() {
    }

    /** attach2Window(activity) */
    public static a_2 a(Activity activity) {
        return new a_2();
    }

    public void setColors(int[] colors) {
        // the dots are not drawn, so their colours are not kept
    }

    /** bang(view, listener) */
    public void a(final View view, final b_2 listener) {
        listener.a();
        view.setScaleX(0.2f);
        view.setScaleY(0.2f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                listener.b();
            }
        });
    }
}
