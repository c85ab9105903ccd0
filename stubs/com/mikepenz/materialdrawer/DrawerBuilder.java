// Stand-in for MaterialDrawer's DrawerBuilder.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerBuilder {

    private Activity activity;
    private Toolbar toolbar;
    private int header;
    private final List<IDrawerItem> items = new ArrayList<>();

    public DrawerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public DrawerBuilder withToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public DrawerBuilder withHeader(int header) {
        this.header = header;
        return this;
    }

    public DrawerBuilder addDrawerItems(IDrawerItem... items) {
        this.items.addAll(Arrays.asList(items));
        return this;
    }

    /**
     * Nothing checks for a missing activity here, while the library's build() throws a
     * RuntimeException.
     */
    public Drawer build() {
        return new Drawer(activity, toolbar, header, items);
    }
}
