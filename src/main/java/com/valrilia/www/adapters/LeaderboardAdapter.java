/*
 * Shows a leaderboard of Filter2 entries in list order, so list order is the ranking. Each row
 * shows rank position + 1, name, level, points and a picture loaded by Picasso. The first three
 * ranks get gold, silver and bronze badges and the rest a light ash badge, and the current user's
 * row is painted in the primary colour. Tapping a row opens the user's own profile for the current
 * user, or OtherProfileActivity with the entry's key as "user_id".
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.activities.OtherProfileActivity;
import com.valrilia.www.activities.ProfileActivity;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Filter2;

import java.util.List;

public class LeaderboardAdapter extends BaseAdapter {

    private Context context;
    private List<Filter2> leaderboardUsers;
    private UserPreferences session;

    public LeaderboardAdapter(Context context, List<Filter2> users) {
        this.context = context;
        this.leaderboardUsers = users;
        // One UserPreferences instance is kept for the adapter's life and read on every bind and
        // tap to find the current user's id.
        this.session = new UserPreferences(this.context);
    }

    @Override
    public int getCount() {
        return leaderboardUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return leaderboardUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        LeaderboardViewHolder holder = null;
        // A fresh inflater is obtained on each call, but it is only used when no recycled row is
        // supplied.
        LayoutInflater inflater = LayoutInflater.from(context);
        if (row == null) {

            // With a null parent, the root's layout_ attributes are not resolved against the list.
            row = inflater.inflate(R.layout.single_leaderboard_view, null);
            holder = new LeaderboardViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (LeaderboardViewHolder) row.getTag();
        }

        // Filter2 fields carry user data here: label is the name and key the user id.
        final Filter2 user = leaderboardUsers.get(position);
        // Ranks are 1-based, so position 0 shows "1".
        holder.positionView.setText(String.valueOf(position + 1));
        holder.nameView.setText(user.getLabel());
        holder.levelView.setText(user.getLevel());
        holder.pointsView.setText(user.getPoints());

        Picasso.with(context).load(user.getPictureUrl())
                .placeholder(R.drawable.male)
                .error(R.drawable.male)
                .centerCrop()
                .resize(100, 100)
                .into(holder.picView);

        // Both branches set a colour because a recycled row may still carry the highlight of the
        // previous user it showed.
        if (user.getKey().equals(session.getUserId())) {
            row.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
        } else {
            row.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        // Every branch sets both the background and the text colour, so a recycled row never keeps
        // a top-three badge. For example, position 3 shows "4" on the light ash badge with ash
        // text.
        switch (position) {

            case 0:

                holder.positionView.setBackground(ContextCompat.getDrawable(context, R.drawable.leaderboard_rounded_gold));
                holder.positionView.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;

            case 1:

                holder.positionView.setBackground(ContextCompat.getDrawable(context, R.drawable.leaderboard_rounded_silver));
                holder.positionView.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;

            case 2:

                holder.positionView.setBackground(ContextCompat.getDrawable(context, R.drawable.leaderboard_rounded_bronze));
                holder.positionView.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;

            default:

                holder.positionView.setBackground(ContextCompat.getDrawable(context, R.drawable.leaderboard_rounded_light_ash));
                holder.positionView.setTextColor(ContextCompat.getColor(context, R.color.rating_ash));
                break;
        }


        // The listener is reattached on each bind; user is final, so the click acts on this row's
        // entry.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The key is compared with the session id. ProfileActivity is started without
                // extras, while OtherProfileActivity gets the key as "user_id".
                if (user.getKey().equals(session.getUserId())) {

                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);

                } else {

                    Intent intent = new Intent(context, OtherProfileActivity.class);
                    intent.putExtra("user_id", user.getKey());
                    context.startActivity(intent);
                }

            }
        });

        return row;
    }

    /**
     * Caches the five row views, so a recycled row skips findViewById.
     */
    private static class LeaderboardViewHolder {

        TextView positionView;
        TextView nameView;
        TextView levelView;
        ImageView picView;
        TextView pointsView;

        public LeaderboardViewHolder(View row) {

            positionView = (TextView) row.findViewById(R.id.textViewPosition);
            nameView = (TextView) row.findViewById(R.id.textViewName);
            levelView = (TextView) row.findViewById(R.id.textViewLevel);
            picView = (ImageView) row.findViewById(R.id.imageViewPropic);
            pointsView = (TextView) row.findViewById(R.id.textViewPoints);
        }
    }
}
