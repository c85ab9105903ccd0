/*
 * Backs a ListView of promotions from four parallel lists read at the same position. getView
 * reuses a convertView when given one, keeping its PromoViewHolder in the view tag. It then writes
 * the title, subtitle and expiry text and shows or hides the expiry label. getCount uses titles,
 * so the other lists must be at least as long.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrilia.R;

import java.util.List;

public class PromoAdapter extends BaseAdapter {

	private Context context;
	private List<String> titles, subtitles, expiries;
	private List<Boolean> expired;
	
	public PromoAdapter(Context context, List<String> titles, List<String> subtitles, List<String> expiries, List<Boolean> expired) {
		
		this.context = context;
		this.titles = titles;
		this.subtitles = subtitles;
		this.expiries = expiries;
		this.expired = expired;
	}

	public int getCount() {
		
		return titles.size();
	}

	public Object getItem(int position) {
		
		return null;
	}

	public long getItemId(int position) {
		
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View newView = convertView;
		PromoViewHolder holder;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if(newView == null) {
			
			// inflate new view layout
			newView = inflater.inflate(R.layout.single_promo, parent, false);
			
			// create view spec holder and inject it into layout object
			holder = new PromoViewHolder(newView);
			newView.setTag(holder);
		} else {
			
			// recycle existing view spec holder
			holder = (PromoViewHolder) newView.getTag();
		}
		
		// set content to layout views
		holder.titleView.setText(titles.get(position));
		// A subtitle equal to the literal text "null" is shown as empty.
		holder.subtitleView.setText(subtitles.get(position).equals("null") ? "" : subtitles.get(position));
		holder.expireView.setText(expiries.get(position));
		
		// if the promo has no expiry date, make expire label invisible
		if (expiries.get(position).contains("Never")) {
			
			// INVISIBLE rather than GONE keeps the label's space, so rows with and without an
			// expiry keep the same layout. Any expiry text containing Never, such as "Never
			// expires", hides the label.
			holder.expireView.setVisibility(View.INVISIBLE);
		} else {
			
			// This is set explicitly because a recycled view may still be invisible from an
			// earlier row.
			holder.expireView.setVisibility(View.VISIBLE);
		}
		
		
		
		return newView;
	}
	
	
	
	private class PromoViewHolder {
		
		TextView titleView, subtitleView, expireView;
		
		public PromoViewHolder(View itemView) {
			
			this.titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
			this.subtitleView = (TextView) itemView.findViewById(R.id.textViewSubtitle);
			this.expireView = (TextView) itemView.findViewById(R.id.textViewExpire);
		}
	}

}
