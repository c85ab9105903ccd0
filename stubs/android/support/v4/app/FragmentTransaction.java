// Stands in for the support library's FragmentTransaction.
package android.support.v4.app;

public abstract class FragmentTransaction {

    /** The fragment takes the place of those in the container. */
    public abstract FragmentTransaction replace(int containerViewId, Fragment fragment);

    /** Runs the transaction; returns -1, as nothing goes on a back stack. */
    public abstract int commit();
}
