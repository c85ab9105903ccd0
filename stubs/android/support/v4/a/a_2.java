// Stands in for the support library's ActivityCompat (android.support.v4.app.ActivityCompat, shrunk to a_2).
package android.support.v4.a;

import android.content.Context;

public class a_2 {

    /** checkSelfPermission: PERMISSION_GRANTED or PERMISSION_DENIED, as the framework has it. */
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
