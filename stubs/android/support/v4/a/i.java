// Stands in for the support library's Fragment (android.support.v4.app.Fragment, shrunk to i).
package android.support.v4.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i {

    Activity activity;
    Bundle arguments;
    View view;
    int id;

    /** onAttach: called once the fragment joins its activity, before onCreate. */
    public void a(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** onCreateView: the view that the fragment manager puts into the container. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onDetach: called when the fragment leaves its activity. */
    public void c() {
    }

    /** setUserVisibleHint: a pager calls it with true for the page it shows, false for the others. */
    public void f(boolean isVisibleToUser) {
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    /** getArguments */
    public Bundle h() {
        return arguments;
    }

    /** getActivity: null until attached and after detach. */
    public Activity j() {
        return activity;
    }
}
