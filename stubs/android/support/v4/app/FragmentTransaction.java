// Stands in for the support library's FragmentTransaction.
package android.support.v4.app;

import android.support.v4.a.i;

public abstract class FragmentTransaction {

    /** replace: the fragment takes the place of those in the container. */
    public abstract FragmentTransaction b(int containerViewId, i fragment);

    /** commit: runs the transaction; returns -1, as nothing goes on a back stack. */
    public abstract int c();
}
