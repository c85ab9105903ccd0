// Stand-in for KeyboardVisibilityEvent's Unregistrar (shrunk name).
package d.a.a.a;

public interface d_2 {
    /** unregister() */
    void a();
}
