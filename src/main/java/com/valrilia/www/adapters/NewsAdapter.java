/*
 * Binds a list of Place objects as news cards in a RecyclerView and opens or shares a news item on
 * tap. All rows share one view type, fixed at construction: 1 selects the vertical card layout
 * with a 133 by 100 image, and any other value selects the horizontal layout with a 240 by 110
 * image. Place getters are reused for card fields: getPhotoUrl feeds the price text,
 * getReviewSummary the location, getPhone the image URL, getHours the shared text and getId the
 * news_id extra.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.activities.SingleNewsActivity;
import com.valrilia.www.models.Place;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter {

    private List<Place> newsItems;
    private Context context;
    private int viewType;

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so onCreateViewHolder receives this value and
        // picks one layout for the whole list.
        return this.viewType;
    }

    public NewsAdapter(Context context, List<Place> items, int type) {
        this.context = context;
        this.newsItems = items;
        this.viewType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds NewsViewHolder instances.
        bindNews((NewsViewHolder)holder, position);
    }

    public void bindNews(final NewsViewHolder holder, final int position) {

        final Place news = newsItems.get(position);

        holder.titleView.setText(news.getTitle());
        holder.subtitleView.setText(news.getSubtitle());

        // A price is shown when getPhotoUrl is non-null and not the string "null". Otherwise the
        // shade and the price row are both hidden, which also clears them on a recycled holder
        // that last showed a price.
        if (news.getPhotoUrl() != null && !news.getPhotoUrl().equals("null")) {

            // An earlier bind of this holder may have hidden the price row, so it is made visible
            // again.
            if (holder.priceLayout.getVisibility() == View.GONE) {
                holder.priceLayout.setVisibility(View.VISIBLE);
            }
            holder.priceView.setText(news.getPhotoUrl());
            holder.shadeView.setVisibility(View.VISIBLE);
            // The currency label uses the bundled font asset in bold, loaded from the assets on
            // each bind.
            holder.priceTkView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/kalpurushNew.ttf"), Typeface.BOLD);
            holder.priceTkView.setText(R.string.Tk);

        } else {
            holder.shadeView.setVisibility(View.GONE);
            holder.priceLayout.setVisibility(View.GONE);
        }

        if (news.getReviewSummary() != null) {
            holder.locationView.setText(news.getReviewSummary());
        }

        // This is the same type test as in createNewsViewHolder, so the resize always pairs with
        // the layout that was inflated. A failed load shows the platform error icon.
        if (getItemViewType(position) == 1) {

            Picasso.with(context).load(news.getPhone())
                    .error(android.R.drawable.stat_notify_error)
                    .centerCrop()
                    .resize(133, 100)
                    .into(holder.imageView);
        } else {

            Picasso.with(context).load(news.getPhone())
                    .error(android.R.drawable.stat_notify_error)
                    .centerCrop()
                    .resize(240, 110)
                    .into(holder.imageView);
        }

        // Listeners are set on every bind; news is final, so each click uses this row's item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SingleNewsActivity.class);
                intent.putExtra("news_id", news.getId());
                context.startActivity(intent);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares plain text through the system chooser, with "Have a look at " plus the
                // title as the subject.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Have a look at " + news.getTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT, news.getHours());
                context.startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
    }

    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {

        // viewType 1 gives the vertical layout; 0 or any other value gives the horizontal one.
        int layoutResId = viewType == 1 ? R.layout.single_news_layout_vertical : R.layout.single_news_layout_horizontal;

        // attachToRoot is false because RecyclerView adds the item view itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

        return new NewsViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return newsItems.size();
    }

    /**
     * Looks up all card views once per inflated layout, using the same ids for both the vertical
     * and the horizontal layout.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        ImageView imageView;
        ImageView shareButton;
        RelativeLayout notificationsLayout;
        AppCompatTextView priceTkView;
        AppCompatTextView priceView;
        AppCompatTextView locationView;
        ImageView shadeView;
        LinearLayout priceLayout;
        View rootView;

        public NewsViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            subtitleView = (TextView) itemView.findViewById(R.id.textViewSubtitle);
            imageView = (ImageView) itemView.findViewById(R.id.imageViewImage);
            shareButton = (ImageView) itemView.findViewById(R.id.imageViewShare);
            notificationsLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutNotifications);
            priceTkView = (AppCompatTextView) itemView.findViewById(R.id.appCompatTextViewPriceTk);
            priceView = (AppCompatTextView) itemView.findViewById(R.id.appCompatTextViewPrice);
            locationView = (AppCompatTextView) itemView.findViewById(R.id.appCompatTextViewLocation);
            shadeView = (ImageView) itemView.findViewById(R.id.imageViewShade);
            priceLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutPrice);
        }
    }
}
