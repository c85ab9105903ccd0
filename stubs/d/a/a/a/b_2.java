// Stand-in for KeyboardVisibilityEvent's KeyboardVisibilityEventListener (shrunk name).
package d.a.a.a;

public interface b_2 {
    /** onVisibilityChanged(isOpen) */
    void a(boolean isOpen);
}
