/*
 * Lists Outlet items in a ListView using the single_feed_view layout, with a holder cached in each
 * row's tag. The text lines come from the outlet's address, id and name. Every row shows the
 * current user's profile picture from UserPreferences. A clover icon marks outlets whose rating is
 * exactly 1. setHighlightFirst switches a coloured background on the first row and redraws the
 * list.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Outlet;

import java.util.List;

public class FeedAdapter extends BaseAdapter {
    private List<Outlet> items;
    private Context context;
    private boolean highlightFirst = false;
    private UserPreferences avatarHelper;

    public FeedAdapter(Context context, List<Outlet> list, boolean highlight) {
        this.context = context;
        this.items = list;
        this.highlightFirst = highlight;
        this.avatarHelper = new UserPreferences(context);
    }

    public void setHighlightFirst(boolean status) {
        this.highlightFirst = status;
        // notifyDataSetChanged makes the list call getView again, so the first row's background
        // changes at once.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        FeedViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.single_feed_view, viewGroup, false);
            holder = new FeedViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FeedViewHolder) view.getTag();
        }
        Outlet singleItem = items.get(i);
        // An outlet with address "Main St" and id 42 reads "Main St at 42".
        holder.feedText.setText(singleItem.getAddress() + " at " + singleItem.getId());
        holder.timeText.setText(singleItem.getName());
        // The points text is the constant "1" for every outlet.
        holder.pointsText.setText("1");
        // The background is set on every row, not only position 0. A recycled view may still carry
        // the highlight from position 0. Only position 0 with highlightFirst gets timer_bg3; both
        // other branches reset to white.
        if (highlightFirst && i == 0) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.timer_bg3));
        } else if (!highlightFirst && i == 0) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        // load the user's avatar
        com.squareup.picasso.Picasso.with(context).load(avatarHelper.getProPic()).placeholder(R.drawable.male).error(R.drawable.male).centerCrop().resize(100, 100).into(holder.propicView);

        // Only a rating of exactly 1 shows the clover; any other value hides it, which also clears
        // it from recycled rows.
        if (singleItem.getRating() == 1) {
            holder.cloverView.setVisibility(View.VISIBLE);
        } else {
            holder.cloverView.setVisibility(View.GONE);
        }

        return view;
    }

    private class FeedViewHolder {

        TextView feedText, timeText, pointsText;
        ImageView propicView;
        AppCompatImageView cloverView;
        RelativeLayout container;

        public FeedViewHolder(View view) {
            this.feedText = (TextView) view.findViewById(R.id.textViewFeed);
            this.timeText = (TextView) view.findViewById(R.id.textViewTime);
            this.propicView = (ImageView) view.findViewById(R.id.imageViewPropic);
            this.pointsText = (TextView) view.findViewById(R.id.textViewPoints);
            this.container = (RelativeLayout) view.findViewById(R.id.relativeLayoutSingleFeed);
            this.cloverView = (AppCompatImageView) view.findViewById(R.id.appCompatImageViewClover);
        }
    }

}
