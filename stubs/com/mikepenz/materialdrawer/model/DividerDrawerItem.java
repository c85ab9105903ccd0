// Stand-in for MaterialDrawer's DividerDrawerItem: a thin line between drawer rows.
package com.mikepenz.materialdrawer.model;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class DividerDrawerItem implements IDrawerItem {

    @Override
    public long getIdentifier() {
        return -1;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public View createView(Context context, boolean selected) {
        View line = new View(context);
        line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) context.getResources().getDisplayMetrics().density)));
        line.setBackgroundColor(0x1F000000);
        return line;
    }
}
