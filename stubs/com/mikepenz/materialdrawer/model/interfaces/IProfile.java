// Stand-in for MaterialDrawer's IProfile: the profile an account header shows.
package com.mikepenz.materialdrawer.model.interfaces;

public interface IProfile {
    String getName();

    String getEmail();

    String getIcon();
}
