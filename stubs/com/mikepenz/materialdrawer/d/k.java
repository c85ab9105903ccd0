// Stand-in for MaterialDrawer's ProfileDrawerItem (shrunk name): the user shown by the account header.
package com.mikepenz.materialdrawer.d;

public class k implements com.mikepenz.materialdrawer.d.a.d_2 {

    private String name;
    private String email;
    private String icon;

    /** withIdentifier: the header shows one profile, so none is kept */
    public k a(long identifier) {
        return this;
    }

    /** withName */
    public k b(String name) {
        this.name = name;
        return this;
    }

    /** withEmail */
    public k c(String email) {
        this.email = email;
        return this;
    }

    /** withIcon(url) */
    public k a(String icon) {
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
