/*
 * Builds grid cells of category icons and titles from two parallel arrays and reports taps to the
 * hosting context. The constructor requires that context to implement CategoryListener. getView
 * then inflates a cell and gives its icon a state list that shows an accent-tinted copy while
 * pressed or focused. It also wires the cell's container so that a tap calls onCategorySelected
 * with that cell's title.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valrilia.R;

public class CategoryGridAdapter extends BaseAdapter {

    /**
     * Callback the hosting context must implement; it receives the title of the tapped cell.
     */
    public interface CategoryListener {

        void onCategorySelected(String categoryName);
    }

    private static LayoutInflater inflater = null;
    private int iconResIds[];
    private String titles[];
    private Context context;
    private CategoryListener listener;

    /**
     * iconResIds and titles are parallel, so index i of each describes the same cell. titles must
     * be at least as long as iconResIds, because the cell count comes from the icons.
     */
    public CategoryGridAdapter(Context context, int iconResIds[], String titles[]) {

        this.context = context;
        this.iconResIds = iconResIds;
        this.titles = titles;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A context that does not implement CategoryListener fails here, at construction, with a
        // ClassCastException carrying a fixed message rather than failing later on a tap.
        try {

            this.listener = (CategoryListener) context;

        } catch (ClassCastException cce) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

    }

    @Override
    public int getCount() {
        return iconResIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Items are identified only by position; no item object stands behind a cell.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflate view
        CategoryViewHolder holder = new CategoryViewHolder();
        View rowView = inflater.inflate(R.layout.single_grid_layout, null);
        holder.titleView = (AppCompatTextView) rowView.findViewById(R.id.textViewTitle);
        holder.iconView = (AppCompatImageView) rowView.findViewById(R.id.imageViewIcon);
        holder.containerView = (LinearLayout) rowView.findViewById(R.id.linearLayoutSingleGrid);
        holder.titleView.setText(titles[position]);

        // Generate dynamic state list drawable
        Drawable selected_drawable = ContextCompat.getDrawable(context, iconResIds[position]);
        selected_drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN));
        Drawable unselected_drawable = AppCompatDrawableManager.get().getDrawable(context, iconResIds[position]);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, selected_drawable);
        drawable.addState(new int[]{android.R.attr.state_focused}, selected_drawable);
        // StateListDrawable uses the first entry whose states match, and the empty state set
        // matches everything. This default entry therefore has to be added last, or the tinted
        // entries would never show.
        drawable.addState(new int[]{}, unselected_drawable);

        // Set icon to icon view
        holder.iconView.setImageDrawable(drawable);

        holder.containerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try{

                    // position is final and captured by the listener, so each cell reports its own
                    // title.
                    listener.onCategorySelected(titles[position]);

                }catch(ClassCastException cce){

                }
            }
        });


        return rowView;

    }

    public class CategoryViewHolder {

        AppCompatTextView titleView;
        AppCompatImageView iconView;
        LinearLayout containerView;
    }
}
