/*
 * Feeds a RecyclerView with news rows from parallel arrays indexed by position. onCreateViewHolder
 * inflates single_news_layout_vertical2 via inflateViewHolder, and onBindViewHolder passes the
 * cast holder to bindNews. bindNews fills the row, fixes its height, loads the picture and wires a
 * tap that opens SingleNewsActivity for that row's id. getItemCount uses titles, so newsIds and
 * imageUrls must be at least that long.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.activities.SingleNewsActivity;

public class NewsRecyclerAdapter extends RecyclerView.Adapter {


    private Context context;
    private String[] newsIds, titles, subtitles, imageUrls;
    private boolean ready;

    public NewsRecyclerAdapter(Context context, String[] newsIds, String[] titles, String[] subtitles, String[] imageUrls) {

        this.context = context;
        this.newsIds = newsIds;
        this.titles = titles;
        this.subtitles = subtitles;
        this.imageUrls = imageUrls;
        this.ready = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast relies on every holder coming from inflateViewHolder, which builds a
        // NewsViewHolder.
        bindNews((NewsViewHolder)holder, position);
    }

    public void bindNews(NewsViewHolder holder, final int position) {

        // The layout's first title line is hidden and the title text goes into the second line
        // (textViewTitle2), so each row shows a single headline. The share icon is hidden on every
        // row.
        holder.titleView.setVisibility(View.GONE);
        holder.subtitleView.setVisibility(View.VISIBLE);
        holder.subtitleView.setText(titles[position]);
        holder.shareView.setVisibility(View.GONE);

        ViewGroup.LayoutParams params = holder.notificationsLayout.getLayoutParams();
        // 80 dp is converted by screen density and truncated to whole pixels, for example 240 px
        // at a density of 3.0.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        holder.notificationsLayout.setLayoutParams(params);

        // fetch image
        com.squareup.picasso.Picasso.with(context).load(imageUrls[position]).error(android.R.drawable.stat_notify_error)
                .centerCrop().resize(133, 100).into(holder.imageView);

        // The listener is replaced on each bind, so a recycled holder opens the news of the
        // position it was last bound to. The id is passed to SingleNewsActivity as the news_id
        // string extra.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // open a full view of the news
                Intent intent = new Intent(context, SingleNewsActivity.class);
                intent.putExtra("news_id", newsIds[position]);
                context.startActivity(intent);
            }
        });
    }

    public NewsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_news_layout_vertical2, parent, false);
        return new NewsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleView, subtitleView, dateView;
        RelativeLayout notificationsLayout;
        /**
         * shareView is hidden on each bind, and imageView receives the picture cropped to 133 by
         * 100.
         */
        ImageView imageView, shareView;

        public NewsViewHolder(View itemView) {

            super(itemView);

            // hold a reference to the root view of this to manipulate later
            this.rootView = itemView;

            // get reference to the views in the layout
            this.titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            this.subtitleView = (TextView) itemView.findViewById(R.id.textViewTitle2);
            this.dateView = (TextView) itemView.findViewById(R.id.textViewSubtitle);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageViewImage);
            this.shareView = (ImageView) itemView.findViewById(R.id.imageViewShare);
            this.notificationsLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutNotifications);
        }
    }
}
