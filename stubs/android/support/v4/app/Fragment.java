// Stands in for the support library's Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    Activity activity;
    Bundle arguments;
    View view;
    int id;

    /** Called once the fragment joins its activity, before onCreate. */
    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** The view that the fragment manager puts into the container. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Called when the fragment leaves its activity. */
    public void onDetach() {
    }

    /** A pager calls it with true for the page it shows, false for the others. */
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /** Null until attached and after detach. */
    public Activity getActivity() {
        return activity;
    }
}
