/*
 * Feeds a RecyclerView with offer rows built from four parallel arrays, with one entry per row at
 * the same index. onCreateViewHolder inflates restaurant_offer_view through inflateViewHolder and
 * wraps it in a DealViewHolder. onBindViewHolder casts the holder back and hands it to bindDeal,
 * which fills the text, fixes the row height, loads the image and sets up the deal badge and
 * click. The row count comes from titles alone, so details, imageUrls and dealFlags must each be
 * at least as long as titles.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.activities.CheckInActivity;

public class CheckInOfferAdapter extends RecyclerView.Adapter {


    private Context context;
    private String[] titles, details, imageUrls;
    /**
     * A value of 1 marks a row as a deal: it shows the badge and opens the check-in screen when
     * tapped. Any other value leaves the row plain.
     */
    private int[] dealFlags;
    private boolean ready;

    public CheckInOfferAdapter(Context context, String[] titles, String[] details, String[] imageUrls, int[] dealFlags) {

        this.context = context;
        this.titles = titles;
        this.details = details;
        this.imageUrls = imageUrls;
        this.dealFlags = dealFlags;
        this.ready = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder gets every holder from inflateViewHolder,
        // which always builds a DealViewHolder.
        bindDeal((DealViewHolder)holder, position);
    }

    public void bindDeal(DealViewHolder holder, final int position) {

        holder.titleView.setText(titles[position]);
        holder.detailsView.setText(details[position]);

        ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
        // 80 dp is converted to pixels by the screen density and truncated, so at a density of 2.0
        // the row becomes 160 px tall. It is reapplied on every bind, so each row gets the same
        // fixed height.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        holder.layout.setLayoutParams(params);

        // fetch image
        com.squareup.picasso.Picasso.with(context).load(imageUrls[position]).error(R.drawable.ic_lock_black_24dp)
                .resize(150, 150).into(holder.imageView);

        // Both branches set the badge visibility, because a recycled holder keeps whatever the
        // previous row left on it.
        if (dealFlags[position] == 1) {

            holder.dealBadgeView.setVisibility(View.VISIBLE);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // go to the check in activity
                    context.startActivity(new Intent(context, CheckInActivity.class));

                }
            });
        } else {

            holder.dealBadgeView.setVisibility(View.GONE);
            // a recycled holder may still carry a deal's click listener
            holder.rootView.setOnClickListener(null);
        }
    }

    public DealViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.restaurant_offer_view, parent, false);
        return new DealViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public static class DealViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleView, detailsView;
        RelativeLayout layout;
        AppCompatImageView dealBadgeView;
        ImageView imageView;

        public DealViewHolder(View itemView) {

            super(itemView);

            // hold a reference to the root view of this to manipulate later
            this.rootView = itemView;

            // get reference to the views in the layout
            this.titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            this.detailsView = (TextView) itemView.findViewById(R.id.textViewDetails);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
            this.layout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutNotifications);
            this.dealBadgeView = (AppCompatImageView) itemView.findViewById(R.id.appCompatImageViewDeals);

        }
    }
}
