// Stand-in for the Facebook SDK's AppEventsLogger (shrunk name): app events are not sent anywhere.
package com.facebook.a;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class a_2 {

    /** activateApp */
    public static void a(Application application) {
    }

    /** newLogger */
    public static a_2 b(Context context) {
        return new a_2();
    }

    /** logEvent */
    public void a(String event, Bundle parameters) {
    }
}
