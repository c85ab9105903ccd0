/*
 * Builds grid cells for a list of Link items. getView reuses a tagged ThumbnailViewHolder, starts
 * a Picasso load and swaps the progress bar for the image once the load ends, whether it succeeds
 * or fails. The cell's click calls showFullscreen with its position. showFullscreen gives the same
 * items list to a FullscreenImagePagerAdapter, so the grid and the pager index the same Links.
 */
package com.valrilia.www.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.valrilia.R;
import com.valrilia.www.models.Link;
import com.valrilia.www.viewpagers.ExtendedViewPager;
import com.valrilia.www.views.RestaurantImageSquareView;

import java.util.List;

/**
 * Grid of thumbnails built from Link items, with each Link's thumbnail URL used as the image
 * address. Tapping a thumbnail opens the whole list in a fullscreen pager.
 */
public class ThumbnailAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Link> items;
	
	public ThumbnailAdapter(Context context, List<Link> items) {
		
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
	
	void showFullscreen(int position) {

		final Dialog dialog = new Dialog(context);
		// The title feature has to be requested before setContentView, since Android rejects
		// feature requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x000c3500));
		dialog.getWindow().setDimAmount(0.9f);
		dialog.setContentView(R.layout.activity_fullscreen_view);

		// This is applied after the content is set, so the dialog spans the full screen width
		// while its height follows the pager's content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// get reference to the view pager
		ExtendedViewPager pager = (ExtendedViewPager) dialog.findViewById(R.id.pager);
		pager.setAdapter(new FullscreenImagePagerAdapter(context, items));
		// The pager starts on the tapped thumbnail. The same index is valid because both adapters
		// read the same list.
		pager.setCurrentItem(position);

		// get reference to the button cross
		ImageButton buttonCross = (ImageButton) dialog.findViewById(R.id.buttonCross);
		buttonCross.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	
	public int getCount() {
	
		return items.size();
	}

	public Object getItem(int position) {
	
		return null;
	}

	public long getItemId(int position) {
	
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
	
		View newView = convertView;
		ThumbnailViewHolder holder;
		
		if(newView == null) {
			
			// inflate resusable layout
			newView = inflater.inflate(R.layout.single_thumbnail_image, parent, false);
			
			// create view spec holder and inject it into layout object
			holder = new ThumbnailViewHolder(newView);
			newView.setTag(holder);
		} else {
			
			holder = (ThumbnailViewHolder) newView.getTag();
		}
		
		
		
		// A final copy of the holder lets the Picasso callback, which runs later, reach this
		// cell's views.
		final ThumbnailViewHolder boundHolder = holder;
		com.squareup.picasso.Picasso.with(context).load(items.get(position).getThumbUrl())
				.error(android.R.drawable.stat_notify_error).centerCrop().resize(100, 100)
				.into(holder.imageView, new com.squareup.picasso.Callback() {

					@Override
					public void onError() {

						// Both success and failure end the spinner, so a broken URL shows the
						// error icon rather than leaving the cell loading.
						boundHolder.progressBar.setVisibility(View.GONE);
						boundHolder.imageView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess() {

						boundHolder.progressBar.setVisibility(View.GONE);
						boundHolder.imageView.setVisibility(View.VISIBLE);
					}
				});

		holder.imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// position is captured when the row is bound. Because the listener is reset on
				// every getView, a recycled cell opens the position it now shows.
				showFullscreen(position);
			}
		});
		

		return newView;
	}
	

	
	private class ThumbnailViewHolder {
		
		RestaurantImageSquareView imageView;
		ProgressBar progressBar;
		
		public ThumbnailViewHolder(View itemView) {
			
			this.imageView = (RestaurantImageSquareView) itemView.findViewById(R.id.image);
			this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
		}
	}

}
