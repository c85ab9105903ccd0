// Stand-in for MaterialDrawer's IProfile (shrunk name): the profile an account header shows.
package com.mikepenz.materialdrawer.d.a;

public interface d_2 {
    String getName();

    String getEmail();

    String getIcon();
}
