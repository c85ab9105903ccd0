// Stand-in for Crashlytics (shrunk name), a Fabric kit that reports nothing.
package com.crashlytics.android;

import com.crashlytics.android.c.l;

public class a_2 {

    /** Crashlytics.Builder */
    public static class a_3 {

        /** core(crashlyticsCore) */
        public a_3 a(l core) {
            return this;
        }

        /** build */
        public a_2 a() {
            return new a_2();
        }
    }
}
