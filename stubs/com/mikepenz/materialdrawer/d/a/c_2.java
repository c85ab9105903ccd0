// Stand-in for MaterialDrawer's IDrawerItem (com.mikepenz.materialdrawer.model.interfaces), shrunk
// name: a row of the drawer list.
package com.mikepenz.materialdrawer.d.a;

import android.content.Context;
import android.view.View;

public interface c_2 {
    long getIdentifier();

    boolean isSelectable();

    View createView(Context context, boolean selected);
}
