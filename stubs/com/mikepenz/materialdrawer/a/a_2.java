// Stand-in for MaterialDrawer's BadgeStyle (com.mikepenz.materialdrawer.holder), shrunk name: the
// colours of a drawer item's badge.
package com.mikepenz.materialdrawer.a;

public class a_2 {

    int textColor;
    int colorRes;

    /** withTextColor */
    public a_2 b(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** withColorRes */
    public a_2 a(int colorRes) {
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
