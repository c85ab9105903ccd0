// Stand-in for MaterialDrawer's ProfileDrawerItem: the user shown by the account header.
package com.mikepenz.materialdrawer.model;

import com.mikepenz.materialdrawer.model.interfaces.IProfile;

public class ProfileDrawerItem implements IProfile {

    private String name;
    private String email;
    private String icon;

    /** The header shows one profile, so none is kept */
    public ProfileDrawerItem withIdentifier(long identifier) {
        return this;
    }

    public ProfileDrawerItem withName(String name) {
        this.name = name;
        return this;
    }

    public ProfileDrawerItem withEmail(String email) {
        this.email = email;
        return this;
    }

    public ProfileDrawerItem withIcon(String icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getIcon() {
        return icon;
    }
}
