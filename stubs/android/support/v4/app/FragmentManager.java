// Stands in for the support library's FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final Activity activity;
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    /** The one operation the code uses, replace, runs on commit. */
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction() {
            private int containerId;
            private Fragment fragment;

            @Override
            public FragmentTransaction replace(int containerViewId, Fragment newFragment) {
                containerId = containerViewId;
                fragment = newFragment;
                return this;
            }

            @Override
            public int commit() {
                for (Fragment old : new ArrayList<>(fragments)) {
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

    /** By the container's id, or the id of a layout's fragment tag. */
    public Fragment findFragmentById(int id) {
        for (Fragment fragment : fragments) {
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
    public View createView(Fragment fragment, ViewGroup container, int id) {
        if (fragment.activity == null) {
            fragment.activity = activity;
            fragment.id = id != View.NO_ID ? id : container.getId();
            fragments.add(fragment);
            fragment.onAttach(activity);
            fragment.onCreate(null);
        }
        fragment.view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        return fragment.view;
    }

    /** Takes the fragment's view out of its container; the fragment stays attached. */
    void destroyView(Fragment fragment) {
        if (fragment.view != null && fragment.view.getParent() != null) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.view = null;
    }

    /** Removes the fragment's view and detaches it (onDetach). */
    public void remove(Fragment fragment) {
        destroyView(fragment);
        fragments.remove(fragment);
        fragment.onDetach();
        fragment.activity = null;
    }

    /** The activity is going away: every fragment is detached. */
    public void removeAll() {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            remove(fragment);
        }
    }
}
