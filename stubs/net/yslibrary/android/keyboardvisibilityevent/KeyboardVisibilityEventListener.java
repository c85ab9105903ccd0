// Stand-in for KeyboardVisibilityEvent's KeyboardVisibilityEventListener.
package net.yslibrary.android.keyboardvisibilityevent;

public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
