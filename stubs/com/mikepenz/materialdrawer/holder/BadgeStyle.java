// Stand-in for MaterialDrawer's BadgeStyle: the colours of a drawer item's badge.
package com.mikepenz.materialdrawer.holder;

public class BadgeStyle {

    int textColor;
    int colorRes;

    public BadgeStyle withTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public BadgeStyle withColorRes(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getColorRes() {
        return colorRes;
    }
}
