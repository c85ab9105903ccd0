// Stands in for the support library's ActivityCompat.
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

    /** PERMISSION_GRANTED or PERMISSION_DENIED, as the framework has it. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
