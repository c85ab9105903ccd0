/*
 * Pages through an array of Choices, one page per category. instantiateItem inflates a grid page,
 * gives that category's ids and names to a CategoryGridAdapter and adds the page to the container.
 * destroyItem removes the page again. isViewFromObject works because instantiateItem returns the
 * page view itself as the page key.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valrilia.R;
import com.valrilia.www.models.Choices;

public class CategoryPagerAdapter extends PagerAdapter {
    private Context context;

    private LayoutInflater inflater;
    private Choices[] categories;
    private String[] subcategoryNames;
    private int[] subcategoryIds;
    private Double defaultX = 0.0, defaultY = 0.0;

    public CategoryPagerAdapter(Context context, Choices[] categories) {
        this.context = context;
        this.categories = categories;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of single_category2 to be a LinearLayout; any other root type
        // throws ClassCastException here and in destroyItem.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.single_category2, container, false);
        // These fields are overwritten by each instantiateItem call, so they hold the arrays of
        // the page created last. That page is not always the visible one, because the pager also
        // builds neighbouring pages.
        subcategoryIds = categories[position].getIds();
        subcategoryNames = categories[position].getNames();

        GridView grid = (GridView) view.findViewById(R.id.gridViewCategory);
        CategoryGridAdapter categoryGridAdapter = new CategoryGridAdapter(context, subcategoryIds, subcategoryNames);
        grid.setAdapter(categoryGridAdapter);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }


}
