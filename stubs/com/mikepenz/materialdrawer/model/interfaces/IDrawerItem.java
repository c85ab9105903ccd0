// Stand-in for MaterialDrawer's IDrawerItem: a row of the drawer list.
package com.mikepenz.materialdrawer.model.interfaces;

import android.content.Context;
import android.view.View;

public interface IDrawerItem {
    long getIdentifier();

    boolean isSelectable();

    View createView(Context context, boolean selected);
}
