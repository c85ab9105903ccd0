/*
 * Turns every incoming FCM message into a local PushSuccess broadcast that has no extras; the
 * message itself is never read.
 */
package com.valrilia.www.firebase;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Class to handle receiving the push notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        broadcastPushSuccess();
    }

    public void broadcastPushSuccess() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("PushSuccess"));
    }

}
