// Stand-in for CrashlyticsCore (shrunk name), the part of Crashlytics that reports nothing here.
package com.crashlytics.android.c;

public class l {

    /** CrashlyticsCore.Builder */
    public static class a_2 {

        /** disabled(flag) */
        public a_2 a(boolean disabled) {
            return this;
        }

        /** build */
        public l a() {
            return new l();
        }
    }
}
