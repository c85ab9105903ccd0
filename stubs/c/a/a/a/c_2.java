// Stand-in for Fabric (io.fabric.sdk.android.Fabric, shrunk name): crash reporting is not rebuilt,
// so starting its kits does nothing.
package c.a.a.a;

import android.content.Context;

public class c_2 {

    /** with(context, kits...) */
    public static void a(Context context, com.crashlytics.android.a_2... kits) {
    }
}
