/*
 * Receives FCM token refreshes and passes each new token on inside the app as a local
 * RegistrationSuccess broadcast carrying a "token" extra.
 */
package com.valrilia.www.firebase;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Class where we get the FCM token.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Token->", refreshedToken);
        broadcastToken(refreshedToken);
    }

    public void broadcastToken(String token) {
        Intent i;
        try {
            i = new Intent("RegistrationSuccess");
            i.putExtra("token", token);
        }
        catch (Exception e) {
            // RegistrationError is sent only if building the success intent throws; the token's
            // value is not checked here.
            i = new Intent("RegistrationError");
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(i);

    }

}
