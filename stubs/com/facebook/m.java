// Stand-in for the Facebook SDK's FacebookSdk (shrunk name): sign-in is not rebuilt, so there is
// nothing to set up.
package com.facebook;

import android.content.Context;

public class m {

    /** sdkInitialize */
    public static void a(Context context) {
    }
}
