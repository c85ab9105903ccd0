/*
 * Binds a list of Activity2 feed items to a ListView. getView reuses rows through a holder kept in
 * the view tag. It renders the item's sentence as HTML, loads the actor photo and shows or hides a
 * points badge. It then attaches a click listener that opens a screen chosen by the item's type
 * string. The list is held by reference, so the caller's changes appear after
 * notifyDataSetChanged.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.activities.RestaurantActivity;
import com.valrilia.www.activities.SingleCheckinFromFeedActivity;
import com.valrilia.www.activities.SingleReviewFromFeedActivity;
import com.valrilia.www.models.Activity2;

import java.util.List;

public class ActivityFeedAdapter extends BaseAdapter {
    private List<Activity2> items;
    private Context context;

    public ActivityFeedAdapter(Context context, List<Activity2> list) {
        this.context = context;
        this.items = list;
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
        // Every row reports id 0, so the adapter offers no stable ids.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ActivityViewHolder holder;
        // Inflation happens only when no recycled row is supplied; otherwise the holder saved in
        // the tag avoids repeating the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.single_feed_view, viewGroup, false);
            holder = new ActivityViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ActivityViewHolder) view.getTag();
        }
        final Activity2 singleItem = items.get(i);
        // Html.fromHtml parses the sentence, so markup inside it is drawn as styled text rather
        // than shown literally.
        holder.feedText.setText(Html.fromHtml(singleItem.toHtmlSentence()));
        holder.timeText.setText(singleItem.getOutletPhoto());

        // The actor photo is resized to 100x100 and centre-cropped, with the male drawable shown
        // while loading and on failure.
        com.squareup.picasso.Picasso.with(context).load(singleItem.getActorPhoto()).placeholder(R.drawable.male).error(R.drawable.male).centerCrop().resize(100, 100).into(holder.propicView);

        // A non-null, non-empty comment shows the points row with that text. The trophy is tinted
        // with SRC_IN, which keeps the icon's shape and replaces its colour with textColorPrimary.
        // Otherwise the row is hidden, so a recycled view drops the badge of the item it showed
        // before.
        if (singleItem.getComment() != null && !singleItem.getComment().equals("")) {
            Drawable img = ContextCompat.getDrawable(context, R.drawable.trophy);
            img.setColorFilter(new
                    PorterDuffColorFilter(ContextCompat.getColor(context, R.color.textColorPrimary), PorterDuff.Mode.SRC_IN));
            holder.trophyIcon.setImageDrawable(img);
            holder.pointsLayout.setVisibility(View.VISIBLE);
            holder.pointsText.setText(singleItem.getComment());
        } else {
            holder.pointsLayout.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and captures this position's item, so a recycled row
        // opens the item it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A switch on a String throws NullPointerException for a null type, and types not
                // listed here make the tap do nothing.
                switch (singleItem.getType()) {
                    // Rated and liked entries both open the restaurant screen with the outlet id.
                    case "userRatedOutlet":
                    case "userLikedOutlet":
                        Intent intent = new Intent(context, RestaurantActivity.class);
                        intent.putExtra("restaurant_id", singleItem.getOutletId());
                        context.startActivity(intent);
                        break;
                    case "userReviewedOutlet":
                        // A review screen needs the action id; without one, only a toast appears.
                        // Passing the whole item as an extra requires Activity2 to be Serializable
                        // or Parcelable.
                        if (singleItem.getActionId() != null) {
                            Intent reviewIntent = new Intent(context, SingleReviewFromFeedActivity.class);
                            reviewIntent.putExtra("source_id", singleItem.getActionId());
                            reviewIntent.putExtra("feed_text", singleItem.toHtmlSentence());
                            reviewIntent.putExtra("restaurant_id", singleItem.getOutletId());
                            reviewIntent.putExtra("single_feed", singleItem);
                            reviewIntent.putExtra("activity_type", "feed");
                            context.startActivity(reviewIntent);
                        } else {
                            Toast.makeText(context, "Review is not available!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "userCheckedinOutlet":
                        // The check-in screen receives only the whole feed item.
                        Intent checkInIntent = new Intent(context, SingleCheckinFromFeedActivity.class);
                        checkInIntent.putExtra("single_feed", singleItem);
                        context.startActivity(checkInIntent);
                        break;
                }
            }
        });

        return view;
    }

    private class ActivityViewHolder {

        TextView feedText, timeText, pointsText;
        ImageView propicView, trophyIcon;
        LinearLayout pointsLayout;

        public ActivityViewHolder(View view) {
            this.feedText = (TextView) view.findViewById(R.id.textViewFeed);
            this.timeText = (TextView) view.findViewById(R.id.textViewTime);
            this.propicView = (ImageView) view.findViewById(R.id.imageViewPropic);
            this.pointsText = (TextView) view.findViewById(R.id.textViewPoints);
            this.pointsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFeedPoint);
            this.trophyIcon = (ImageView) view.findViewById(R.id.imageViewTrophy);
        }
    }

}
