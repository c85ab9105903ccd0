// Stands in for the support library's FragmentManager (android.support.v4.app.FragmentManager, shrunk to n).
package android.support.v4.a;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class n {

    private final Activity activity;
    private final List<i> fragments = new ArrayList<>();

    public n(Activity activity) {
        this.activity = activity;
    }

    /** beginTransaction: the one operation the code uses, replace, runs on commit. */
    public FragmentTransaction a() {
        return new FragmentTransaction() {
            private int containerId;
            private i fragment;

            @Override
            public FragmentTransaction b(int containerViewId, i newFragment) {
                containerId = containerViewId;
                fragment = newFragment;
                return this;
            }

            @Override
            public int c() {
                for (i old : new ArrayList<>(fragments)) {
                    if (old.id == containerId) {
                        remove(old);
                    }
                }
                ViewGroup container = (ViewGroup) activity.findViewById(containerId);
                container.addView(createView(fragment, container, View.NO_ID));
                return -1;
            }
        };
    }

    /** findFragmentById: by the container's id, or the id of a layout's fragment tag. */
    public i a(int id) {
        for (i fragment : fragments) {
            if (fragment.id == id) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Attaches the fragment on first use (onAttach, onCreate) under the id (the container's when
     * NO_ID) and returns its new view for the container, which the caller adds.
     */
    public View createView(i fragment, ViewGroup container, int id) {
        if (fragment.activity == null) {
            fragment.activity = activity;
            fragment.id = id != View.NO_ID ? id : container.getId();
            fragments.add(fragment);
            fragment.a(activity);
            fragment.onCreate(null);
        }
        fragment.view = fragment.a(LayoutInflater.from(activity), container, null);
        return fragment.view;
    }

    /** Takes the fragment's view out of its container; the fragment stays attached. */
    void destroyView(i fragment) {
        if (fragment.view != null && fragment.view.getParent() != null) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.view = null;
    }

    /** Removes the fragment's view and detaches it (onDetach). */
    public void remove(i fragment) {
        destroyView(fragment);
        fragments.remove(fragment);
        fragment.c();
        fragment.activity = null;
    }

    /** The activity is going away: every fragment is detached. */
    public void removeAll() {
        for (i fragment : new ArrayList<>(fragments)) {
            remove(fragment);
        }
    }
}
