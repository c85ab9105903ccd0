// Stand-in for KeyboardVisibilityEvent's Unregistrar.
package net.yslibrary.android.keyboardvisibilityevent;

public interface Unregistrar {
    void unregister();
}
