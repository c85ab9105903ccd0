// Stand-in for KeyboardVisibilityEvent (net.yslibrary keyboardvisibilityevent), shrunk name: watches
// the activity's layouts and tells the listener when the soft keyboard opens or closes, judging by
// how much of the window the visible frame leaves out.
package d.a.a.a;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class a_2 {

    /** registerEventListener(activity, listener) */
    public static d_2 a(Activity activity, final b_2 listener) {
        final View root = activity.getWindow().getDecorView();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect frame = new Rect();
            private boolean open;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(frame);
                int height = root.getRootView().getHeight();
                boolean isOpen = height - frame.height() > height * 0.15;
                if (isOpen != open) {
                    open = isOpen;
                    listener.a(isOpen);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return new d_2() {
            @Override
            public void a() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        };
    }
}
