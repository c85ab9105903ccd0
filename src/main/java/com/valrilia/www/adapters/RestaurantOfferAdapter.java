/*
 * Backs a ListView of offers from three parallel arrays indexed by position. getView inflates
 * restaurant_offer_view only when no convertView is supplied, storing an OfferViewHolder in the
 * view tag so recycled rows skip the lookups. It then sets the title and details and loads the
 * image into the holder's ImageView. getCount uses titles, so details and imageUrls must be at
 * least that long.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrilia.R;

public class RestaurantOfferAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private String[] titles, details, imageUrls;

	public RestaurantOfferAdapter(Context context, String[] titles, String[] details, String[] imageUrls) {
	
		super();
		this.context = context;
		this.titles = titles;
		this.details = details;
		this.inflater = LayoutInflater.from(context);
		this.imageUrls = imageUrls;
	}
	
	
	public int getCount() {
		
		return titles.length;
	}
	
	public Object getItem(int position) {
		
		// Every position maps to null and getItemId gives 0 for all rows, so rows are not
		// identified through the adapter.
		return null;
	}
	
	public long getItemId(int position) {
		
		return 0;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View newView = convertView;
		OfferViewHolder holder;
		
		// recycle the view objects in list view if they are available
		if(newView == null) {
			
			newView = inflater.inflate(R.layout.restaurant_offer_view, parent, false);
			
			// inject view spec holder into view object
			holder = new OfferViewHolder(newView);
			newView.setTag(holder);
		} else {
			
			// reuse object
			holder = (OfferViewHolder) newView.getTag();
		}
		
		// populate the view with content
		holder.titleView.setText(titles[position]);
		// The image loads asynchronously into the recycled ImageView. On failure the lock icon is
		// drawn instead.
		holder.detailsView.setText(details[position]);
		
		// fetch image
		com.squareup.picasso.Picasso.with(context).load(imageUrls[position]).error(R.drawable.ic_lock_black_24dp).centerCrop().resize(100, 100).into(holder.imageView);
		
		return newView;
	}

	


	private class OfferViewHolder {
		
		TextView titleView, detailsView;
		ImageView imageView;
		
		public OfferViewHolder(View itemView) {
			
			this.titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
			this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
			this.detailsView = (TextView) itemView.findViewById(R.id.textViewDetails);
		}
	}

}
