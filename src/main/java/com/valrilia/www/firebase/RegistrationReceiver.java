/*
 * Reacts to the local token broadcasts. RegistrationSuccess with a non-empty token and a logged-in
 * user registers the push instance through UserAccountManager. RegistrationError, or any other
 * action, shows a long toast.
 */
package com.valrilia.www.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valrilia.www.api2.UserAccountManager;
import com.valrilia.www.helpers.UserPreferences;

/**
 * Class that listens for a new FCM token.
 */
public class RegistrationReceiver extends BroadcastReceiver {

    /**
     * The constructor's context is used for preferences, toasts and the account manager instead of
     * the context passed to onReceive.
     */
    Context appContext;

    public RegistrationReceiver(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("RegistrationSuccess")) {
            String token = intent.getStringExtra("token");
            System.out.println("TOKEN: " + token);

            UserPreferences userPreferences = new UserPreferences(appContext.getApplicationContext());

            // equals is called on the token, so a missing "token" extra would throw here before
            // the empty check runs.
            if (!token.equals(null) && !token.equals("") && userPreferences.isLoggedIn()) {

                // register push instance in the API
                new UserAccountManager(this.appContext).registerPushInstance();
            }


        }
        else if (intent.getAction().equals("RegistrationError")) {
            Toast.makeText(appContext.getApplicationContext(), "FCM registration error!", Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(appContext.getApplicationContext(), "Error occurred", Toast.LENGTH_LONG).show();
        }
    }

}
