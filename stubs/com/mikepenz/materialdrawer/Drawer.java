// Stand-in for MaterialDrawer's Drawer: a panel over the activity's content with the header layout at
// position 0 and the items from position 1 on, opened by the toolbar's navigation button (which it
// takes over, as the library's drawer toggle does). A tap on an item selects it and calls the item
// listener with its position; the drawer closes itself unless the listener returns true.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.List;

public class Drawer {

    public interface OnDrawerItemClickListener {
        boolean onItemClick(View view, int position, IDrawerItem drawerItem);
    }

    private final List<IDrawerItem> items;
    private final FrameLayout panel;
    private final View header;
    private final Adapter adapter = new Adapter();
    private int selected = -1;
    private OnDrawerItemClickListener listener;

    Drawer(Activity activity, Toolbar toolbar, int headerLayout, List<IDrawerItem> items) {
        this.items = items;
        float dp = activity.getResources().getDisplayMetrics().density;
        int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels - (int) (56 * dp), (int) (320 * dp));

        final ListView list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        header = headerLayout != 0 ? LayoutInflater.from(activity).inflate(headerLayout, list, false) : null;
        if (header != null) {
            list.addHeaderView(header, null, false);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(view, position, true);
            }
        });

        // A full-screen overlay that is simply shown or hidden stands in for the library's sliding
        // DrawerLayout, so here the drawer has no slide animation and no edge swipe to open it.
        panel = new FrameLayout(activity);
        panel.setBackgroundColor(0x99000000);
        panel.setVisibility(View.GONE);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
        panel.addView(list, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if (toolbar != null) {
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panel.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private int headerCount() {
        return header != null ? 1 : 0;
    }

    private void select(View view, int position, boolean fire) {
        IDrawerItem item = items.get(position - headerCount());
        if (!item.isSelectable()) {
            return;
        }
        selected = position;
        adapter.notifyDataSetChanged();
        if (fire && (listener == null || !listener.onItemClick(view, position, item))) {
            closeDrawer();
        }
    }

    public void setOnDrawerItemClickListener(OnDrawerItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelection(long identifier, boolean fire) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIdentifier() == identifier) {
                select(null, i + headerCount(), fire);
                return;
            }
        }
    }

    /** A null badge takes it away */
    public void updateBadge(long identifier, String badge) {
        for (IDrawerItem item : items) {
            if (item.getIdentifier() == identifier && item instanceof PrimaryDrawerItem) {
                ((PrimaryDrawerItem) item).withBadge(badge);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void closeDrawer() {
        panel.setVisibility(View.GONE);
    }

    /**
     * The item argument is ignored here and the rows are only redrawn from the items already held,
     * whereas the library's updateItem puts the given item in place of the held item with the same
     * identifier.
     */
    public void updateItem(IDrawerItem item) {
        adapter.notifyDataSetChanged();
    }

    public boolean isDrawerOpen() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public View getHeader() {
        return header;
    }

    /** The rows of the drawer list. */
    public class Adapter extends BaseAdapter {

        public void notifyAdapterDataSetChanged() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getIdentifier();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position).isSelectable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return items.get(position).createView(parent.getContext(), position + headerCount() == selected);
        }
    }
}
