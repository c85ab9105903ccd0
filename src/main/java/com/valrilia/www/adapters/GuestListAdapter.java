/*
 * Lists guests with a name and a profile picture and opens a profile screen when a row is tapped.
 * Each row binds one ResultRow: its bold text is rendered as HTML, and Picasso loads its picture
 * URL into a 100 by 100 center-cropped square. A default image shows while loading or on error.
 * The session's UserPreferences decide which profile screen to start.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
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
import com.valrilia.www.models.ResultRow;

import java.util.List;

public class GuestListAdapter extends BaseAdapter {

    private List<ResultRow> guests;
    private Context context;
    private LayoutInflater inflater;
    private UserPreferences session;

    public GuestListAdapter(Context context, List<ResultRow> guests) {
        this.context = context;
        this.guests = guests;
        this.inflater = LayoutInflater.from(context);
        // The session is created once and queried on every tap to compare user ids.
        this.session = new UserPreferences(this.context);
    }

    @Override
    public int getCount() {
        return guests.size();
    }

    @Override
    public Object getItem(int position) {
        return guests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        GuestViewHolder holder = null;

        // A new row gets a GuestViewHolder built once and stored in its tag, and a reused row
        // takes the stored one instead of repeating findViewById.
        if (row == null) {

            // Passing parent with attachToRoot set to false lets the row take its layout params
            // from the list without being added to it.
            row = inflater.inflate(R.layout.single_guest_user, parent, false);
            holder = new GuestViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (GuestViewHolder) row.getTag();
        }

        final ResultRow guest = guests.get(position);
        holder.nameView.setText(Html.fromHtml(guest.getBoldText()));

        Picasso.with(context).load(guest.getUrl())
                .placeholder(R.drawable.male)
                .error(R.drawable.male)
                .centerCrop()
                .resize(100, 100)
                .into(holder.picView);

        // The listener is replaced on every bind because a recycled row may now show a different
        // guest. guest is final, so the click acts on this row's guest.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getUserId holds the guest's user id. It is compared with the session's id and
                // passed on as "user_id".
                if (guest.getUserId().equals(session.getUserId())) {

                    // A match with the session opens the user's own profile screen with no extras.
                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);

                } else {

                    Intent intent = new Intent(context, OtherProfileActivity.class);
                    intent.putExtra("user_id", guest.getUserId());
                    context.startActivity(intent);
                }
            }
        });

        return row;
    }

    private class GuestViewHolder {

        TextView nameView;
        ImageView picView;

        public GuestViewHolder(View row) {

            nameView = (TextView) row.findViewById(R.id.textViewGuestName);
            picView = (ImageView) row.findViewById(R.id.imageViewGuestProPic);
        }
    }
}
