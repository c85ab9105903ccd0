/*
 * Checks whether any network reports a connected state and shows a "No internet connection"
 * message as a toast or a snackbar. All three methods work on the context given to the
 * constructor, and showSnackbar also needs that context to be an Activity.
 */
package com.valrilia.www.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

public class ConnectionHelper {

    private Context _context;

    public ConnectionHelper(Context _context) {
        this._context = _context;
    }

    public void showToast(int duration) {
        Context context = _context;
        CharSequence text = "No internet connection";
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * Walks every NetworkInfo from getAllNetworkInfo and returns true at the first one whose state
     * is CONNECTED. A null manager, a null array or no connected entry leaves the result false.
     */
    public boolean isConnected() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo[] = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() ==
                            NetworkInfo.State.CONNECTED
                            ) {
                        return true;
                    }
                }
            }
        }
        return connected;
    }

    public void showSnackbar() {
        // If the context is not an Activity, this cast throws ClassCastException; the snackbar is
        // anchored to the activity's root content view.
        Activity activity = (Activity) _context;
        View view = activity.findViewById(android.R.id.content);
        CharSequence text = "No internet connection";
        // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or replaced, unlike
        // the caller-chosen duration of showToast.
        int duration = Snackbar.LENGTH_INDEFINITE;

        int color = Color.RED;
        Snackbar.make(view, text, duration)
                .setActionTextColor(color)
                .show();
    }
}
