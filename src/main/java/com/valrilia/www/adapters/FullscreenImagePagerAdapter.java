package com.valrilia.www.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.models.Link;
import com.valrilia.www.views.TouchImageView;

import java.util.List;

/**
 * One zoomable page per Link, loading the Link's image URL.
 */
public class FullscreenImagePagerAdapter extends PagerAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<Link> items;

    public FullscreenImagePagerAdapter(Context context, List<Link> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return createPageView(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Remove the page view from the pager
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    public View createPageView(ViewGroup container, int position)
    {
        // The context must provide the inflater service. It is fetched again for each page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

        Matrix matrix = new Matrix();

        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.imgDisplay);
        // An identity matrix is set before the image loads.
        imageView.setImageMatrix(matrix);

        // Load the image scaled to the screen size
        Picasso.Builder imageLoader = new Picasso.Builder(this.context);

        // The context must be an Activity, or this cast throws ClassCastException. The screen
        // width and height bound the loaded image.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();
        imageLoader.build()
                .load(items.get(position).getImageUrl())
                .noFade()
                .placeholder(R.drawable.black_valrilia)
                .error(android.R.drawable.stat_notify_error)
                .resize(width, height)
                .centerInside()
                .into(imageView);


        // Add the view pager image
        // The page is added here and the same view is returned, so isViewFromObject matches it by
        // identity and destroyItem removes it.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }
}
