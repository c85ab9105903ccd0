/*
 * A LinearLayoutManager that measures every adapter item itself so the RecyclerView can wrap its
 * content. Along the orientation it adds up the children's sizes including margins, and across it
 * takes the size of item 0. Auto-measure is switched off so RecyclerView delegates to this
 * onMeasure. Each child is taken from the recycler, bound, measured into the shared
 * mMeasuredDimension array and handed back. An EXACTLY spec replaces the computed size on that
 * axis.
 */
package com.valrilia.www.helpers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CustomLinearlayoutManager extends LinearLayoutManager {
    /**
     * Scratch buffer that measureChild overwrites for each child: index 0 is width and index 1 is
     * height, both including margins.
     */
    private int[] mMeasuredDimension = new int[2];

    public CustomLinearlayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // With auto-measure disabled, RecyclerView calls the onMeasure override below instead of
        // running its own measuring pass.
        setAutoMeasureEnabled(false);
    }

    // Sizes the list to its children unless a dimension is given exactly.
    @Override public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                                          int widthSpec, int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        // Every item is bound and measured on each pass. Example: a vertical list whose three
        // items are 40, 50 and 60 tall with no margins gives height 150, and the width comes from
        // item 0.
        for (int i = 0; i < getItemCount(); i++) {
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                // The main axis gets an UNSPECIFIED spec so each child takes its own length; the
                // cross axis passes the parent's spec through.
                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), heightSpec, mMeasuredDimension);

                width = width + mMeasuredDimension[0];
                // The cross-axis size comes from item 0 only, so a taller later item does not
                // change it.
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {

                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

                height = height + mMeasuredDimension[1];
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }

        }
        // Only EXACTLY overrides the sum. AT_MOST and UNSPECIFIED keep the summed value even when
        // it is larger, so a 450 sum under AT_MOST 300 is still reported as 450.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        // With no items the result is 0 by 0 unless a dimension was given exactly.
        setMeasuredDimension(width, height);
    }

    /**
     * Borrows the view for a position, binds it so it has real content, measures it against the
     * given specs minus this manager's padding and its own layout params, writes the size plus
     * margins into measuredDimension, then recycles it.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);

        recycler.bindViewToPosition(view, position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);

            view.measure(childWidthSpec, childHeightSpec);

            // Margins are added here so the sums in onMeasure include the spacing between items.
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            // Returning the view lets the real layout pass reuse it instead of inflating another
            // one.
            recycler.recycleView(view);
        }
    }
}
