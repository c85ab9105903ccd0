// Stand-in for MaterialDrawer's DrawerBuilder (shrunk name).
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.mikepenz.materialdrawer.d.a.c_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class d_2 {

    private Activity activity;
    private Toolbar toolbar;
    private int header;
    private final List<c_2> items = new ArrayList<>();

    /** withActivity */
    public d_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** withToolbar */
    public d_2 a(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    /** withHeader(layout resource) */
    public d_2 b(int header) {
        this.header = header;
        return this;
    }

    /** addDrawerItems */
    public d_2 a(c_2... items) {
        this.items.addAll(Arrays.asList(items));
        return this;
    }

    /** build */
    public com.mikepenz.materialdrawer.c_2 e() {
        return new com.mikepenz.materialdrawer.c_2(activity, toolbar, header, items);
    }
}
