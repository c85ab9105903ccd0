package com.valrilia.www.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.activities.OtherProfileActivity;
import com.valrilia.www.activities.SingleNotificationActivity;
import com.valrilia.www.activities.SingleReviewFromFeedActivity;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.models.Activity2;
import com.valrilia.www.models.SearchHit;
import com.valrilia.www.api2.NotificationLoader;

import java.util.List;

/**
 * Lists notifications held as SearchHit rows. getName is matched as the type, getSubtitle is
 * passed as "user_id", getAvatarUrl as "source_id", getThumbnail is shown as the time, getLocation
 * is loaded as the avatar and isVerified picks the read color.
 */
public class NotificationAdapter extends BaseAdapter {

    private Context context;
    private List<SearchHit> notifications;
    private NotificationLoader actionRequester;
    private int selectedPosition;

    public NotificationAdapter(Context context, List<SearchHit> notifications) {

        this.context = context;
        this.notifications = notifications;
        this.actionRequester = new NotificationLoader(context);
        this.selectedPosition = -1;
    }

    /**
     * Opens the screen for the row at selectedPosition. That field starts at -1, so this may only
     * run after a click has set it. Types other than these two open SingleNotificationActivity.
     */
    private void openNotificationTarget() {

        switch (notifications.get(selectedPosition).getName()) {

            // open the user's profile page
            case "userGotAFollower":

                //open the user's profile page
                Intent userIntent = new Intent(context, OtherProfileActivity.class);
                userIntent.putExtra("user_id", notifications.get(selectedPosition).getSubtitle());
                context.startActivity(userIntent);
                break;

            // open the detailed feed of the review
            case "userGotALikeForReview":

                // open detailed feed of review
                Intent reviewIntent = new Intent(context, SingleReviewFromFeedActivity.class);
                reviewIntent.putExtra("source_id", notifications.get(selectedPosition).getAvatarUrl());
                reviewIntent.putExtra("feed_text", notifications.get(selectedPosition).getHighlightedText());
                reviewIntent.putExtra("activity_type", "notification");
                context.startActivity(reviewIntent);
                break;

            // open any other notification on its own: the sender as the actor, the text as details
            default:
                SearchHit hit = notifications.get(selectedPosition);
                Activity2 single = new Activity2();
                single.setActorId(hit.getSubtitle());
                single.setActorName(hit.getQuery());
                single.setActorPhoto(hit.getLocation());
                single.setOutletPhoto(hit.getThumbnail());
                single.setTimestamp(hit.getText());
                Intent singleIntent = new Intent(context, SingleNotificationActivity.class);
                singleIntent.putExtra("single_notification", single);
                context.startActivity(singleIntent);
                break;
        }
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View newView = convertView;
        NotificationViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(context);

        // inflate reusable layout if needed
        if (newView == null) {

            newView = inflater.inflate(R.layout.single_notification_view, parent, false);

            // create viewspec holder and inject it into layout object
            holder = new NotificationViewHolder(newView);
            newView.setTag(holder);
        } else {

            // recycle existing view spec holder
            holder = (NotificationViewHolder) newView.getTag();
        }

        // populate the layout object with content
        final SearchHit notification = notifications.get(position);
        // The text is parsed as HTML so markup in it is rendered rather than shown raw.
        holder.messageView.setText(Html.fromHtml(notification.getHighlightedText()));
        holder.timeView.setText(notification.getThumbnail());

        // change color of notification depending on whether they viewed it or not
        holder.layout.setBackgroundColor(notification.isVerified()
                ? ContextCompat.getColor(context, R.color.read_notification)
                : ContextCompat.getColor(context, R.color.unread_notification));

        // fetch requester's avatar
        com.squareup.picasso.Picasso.with(context).load(notification.getLocation())
                .placeholder(R.drawable.male).error(R.drawable.male)
                .centerCrop().resize(100, 100).into(holder.avatarView);

        newView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // save position of selected notification
                selectedPosition = position;

                // A "global" notification is neither opened nor marked read by a click.
                if (!notification.getName().equals("global")) {

                    // determine if the notification is read or not
                    if (notification.isVerified()) {

                        // A read row opens at once. An unread row opens only after markAsRead
                        // answers through the callback set below.
                        openNotificationTarget();
                    } else {

                        // mark the notification as read
                        actionRequester.markAsRead(notification.getId());
                    }
                }
            }
        });

        // set callback for action requester
        actionRequester.setActionCallback(new ActionCallback() {
            @Override
            public void onSuccess(String message) {

                // mark the notification as read locally and open it
                notifications.get(selectedPosition).setVerified(true);
                // Redraws the rows so the background switches to the read color.
                notifyDataSetChanged();
                openNotificationTarget();
            }

            @Override
            public void onError(String error) {

                openNotificationTarget();
            }

            @Override
            public void onFailure(String message) {

                // open notification regardless
                openNotificationTarget();
            }
        });

        return newView;
    }


    private class NotificationViewHolder {

        RelativeLayout layout;
        TextView messageView, timeView;
        ImageView avatarView;

        public NotificationViewHolder(View itemView) {

            this.layout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutNotifications);
            this.messageView = (TextView) itemView.findViewById(R.id.textViewFeed);
            this.timeView = (TextView) itemView.findViewById(R.id.textViewTime);
            this.avatarView = (ImageView) itemView.findViewById(R.id.imageViewPropic);
        }
    }
}
