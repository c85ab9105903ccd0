/*
 * Reacts to broadcasts with a "PushSuccess" action by showing a toast, raising the stored app
 * badge count by one and then notifying the callback. Any other action shows an error toast
 * instead. The receiver takes constructor arguments, so it can only be registered from code, not
 * declared in the manifest.
 */
package com.valrilia.www.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valrilia.www.storage.SuggestionStore;

public class PushReceiver extends BroadcastReceiver{

    private Context mContext;
    private PushCallback listener;

    public interface PushCallback {

        void onSuccess();

    }

    public PushReceiver(Context context, PushCallback listener){

        mContext = context;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("PushSuccess")){
            // show toast message

            Toast.makeText(mContext, "New notification arrived!", Toast.LENGTH_LONG).show();

            // increment notification count

            SuggestionStore suggestionStore = new SuggestionStore(mContext);
            // Read-then-write increment: a stored count of 2 becomes 3.
            suggestionStore.setAppBadgeCount((suggestionStore.getAppBadgeCount() + 1));

            // fire callback

            listener.onSuccess();

        } else{

            // show toast message

            Toast.makeText(mContext.getApplicationContext(), "Error occurred", Toast.LENGTH_LONG).show();

        }

    }
}
