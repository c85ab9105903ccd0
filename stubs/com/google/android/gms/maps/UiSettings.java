// Stand-in for Play services' UiSettings: the map's controls (their shrunk setters a to d; which
// control each one is, is not known). Nothing is drawn, so the switches change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    public void a(boolean on) {
    }

    public void b(boolean on) {
    }

    public void c(boolean on) {
    }

    public void d(boolean on) {
    }
}
