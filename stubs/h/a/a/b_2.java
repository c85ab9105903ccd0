// Stand-in for SmallBang's SmallBangListener (shrunk name).
package h.a.a;

public interface b_2 {
    /** onAnimationStart() */
    void a();

    /** onAnimationEnd() */
    void b();
}
