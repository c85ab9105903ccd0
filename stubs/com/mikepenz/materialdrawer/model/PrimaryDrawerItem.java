// Stand-in for MaterialDrawer's PrimaryDrawerItem: a drawer row with icon, name and badge. With tinting
// on, the icon takes the selected colour when the row is selected, else the icon colour if one is
// given.
package com.mikepenz.materialdrawer.model;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class PrimaryDrawerItem implements IDrawerItem {

    /**
     * This starts at 0 when withIdentifier is never called, whereas the library's items start at
     * -1.
     */
    private long identifier;
    private String name;
    private Drawable icon;
    private boolean iconTinting;
    private int selectedIconColor;
    private int iconColor;
    private Typeface typeface;
    private String badge;
    private BadgeStyle badgeStyle;

    public PrimaryDrawerItem withIdentifier(long identifier) {
        this.identifier = identifier;
        return this;
    }

    public PrimaryDrawerItem withName(String name) {
        this.name = name;
        return this;
    }

    public PrimaryDrawerItem withIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public PrimaryDrawerItem withIconTintingEnabled(boolean iconTinting) {
        this.iconTinting = iconTinting;
        return this;
    }

    public PrimaryDrawerItem withSelectedIconColor(int selectedIconColor) {
        this.selectedIconColor = selectedIconColor;
        return this;
    }

    public PrimaryDrawerItem withIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public PrimaryDrawerItem withTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public PrimaryDrawerItem withBadge(String badge) {
        this.badge = badge;
        return this;
    }

    public PrimaryDrawerItem withBadgeStyle(BadgeStyle badgeStyle) {
        this.badgeStyle = badgeStyle;
        return this;
    }

    @Override
    public long getIdentifier() {
        return identifier;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public View createView(Context context, boolean selected) {
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (48 * dp)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        if (selected) {
            row.setBackgroundColor(0x1F000000);
        }

        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        int tint = selected ? selectedIconColor : iconColor;
        // Here a colour left at 0 means no tint at all, while the library falls back to its
        // theme's icon colours.
        if (iconTinting && tint != 0) {
            iconView.setColorFilter(tint);
        }
        row.addView(iconView, new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));

        TextView nameView = new TextView(context);
        nameView.setText(name);
        // The name keeps this colour even on a selected row, unlike the library, which switches to
        // its selected text colour.
        nameView.setTextColor(0xDE000000);
        if (typeface != null) {
            nameView.setTypeface(typeface);
        }
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        nameParams.leftMargin = (int) (32 * dp);
        row.addView(nameView, nameParams);

        if (badge != null) {
            TextView badgeView = new TextView(context);
            badgeView.setText(badge);
            badgeView.setPadding((int) (8 * dp), (int) (2 * dp), (int) (8 * dp), (int) (2 * dp));
            if (badgeStyle != null && badgeStyle.getTextColor() != 0) {
                badgeView.setTextColor(badgeStyle.getTextColor());
            }
            if (badgeStyle != null && badgeStyle.getColorRes() != 0) {
                badgeView.setBackgroundColor(context.getResources().getColor(badgeStyle.getColorRes()));
            }
            row.addView(badgeView);
        }
        return row;
    }
}
