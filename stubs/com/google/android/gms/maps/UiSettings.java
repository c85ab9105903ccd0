// Stand-in for Play services' UiSettings: keeps the four switches the app turns on (their shrunk
// setters a to d; which map control each one is, is not known).
package com.google.android.gms.maps;

public final class UiSettings {

    private final boolean[] enabled = new boolean[4];

    public void a(boolean on) {
        enabled[0] = on;
    }

    public void b(boolean on) {
        enabled[1] = on;
    }

    public void c(boolean on) {
        enabled[2] = on;
    }

    public void d(boolean on) {
        enabled[3] = on;
    }

    /** Whether setter a (0), b (1), c (2) or d (3) last turned its control on. */
    public boolean isEnabled(int setter) {
        return enabled[setter];
    }
}
