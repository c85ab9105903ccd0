// Stand-in for MaterialDrawer's DividerDrawerItem (shrunk name): a thin line between drawer rows.
package com.mikepenz.materialdrawer.d;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

public class g_2 implements com.mikepenz.materialdrawer.d.a.c_2 {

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
