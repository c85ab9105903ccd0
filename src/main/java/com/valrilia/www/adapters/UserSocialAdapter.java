/*
 * Lists users as rows with a photo, name, an optional "follows you" label and a follow toggle, and
 * opens a profile screen when a row is tapped. Follow and unfollow requests go through
 * FollowManager with the row index sent as a string. Following marks the row at once and uses
 * followPosition to undo it if the request fails; unfollowing asks for confirmation and changes
 * the row only in its success listener. listMode and the user ids decide which controls a row
 * shows.
 */
package com.valrilia.www.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.activities.OtherProfileActivity;
import com.valrilia.www.activities.ProfileActivity;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.models.ResultRow;
import com.valrilia.www.api2.FollowManager;

import java.util.List;

public class UserSocialAdapter extends BaseAdapter
{
    private Context context;
    private List<ResultRow> users;
    private LayoutInflater inflater;
    private int listMode;
    private ConnectionHelper connectionHelper;
    private String ownUserId;
    private UserPreferences session;
    private FollowManager followApi;
    /**
     * Row index of the most recent follow request, read by the follow error listener to undo the
     * optimistic mark; a newer follow overwrites it before an older one's reply arrives.
     */
    private int followPosition;

    private class UserViewHolder
    {
        ImageView photoView;
        TextView nameView, followsYouView, followButton;

        public UserViewHolder(View itemView)
        {
            nameView = (TextView) itemView.findViewById(R.id.textViewSocialName);
            photoView = (ImageView) itemView.findViewById(R.id.imageSocialSingleUserProPic);
            followsYouView = (TextView) itemView.findViewById(R.id.textViewSocialFollowsYou);
            followButton = (TextView) itemView.findViewById(R.id.textViewSocialFollowingFollow);
        }
    }

    /*
    *   listMode = 2 hides the "follows you" label
    *   listMode = 3 hides the follow controls
    */
    public UserSocialAdapter(Context ctx, List<ResultRow> users, int listMode, String ownUserId)
    {
        context = ctx;
        this.users = users;
        this.listMode = listMode;
        this.ownUserId = ownUserId;
        connectionHelper = new ConnectionHelper(context);
        inflater = LayoutInflater.from(ctx);
        followApi = new FollowManager(context);
        session = new UserPreferences(context);
        followApi.setFollowListener(new ActionCallback()
        {
            @Override
            public void onSuccess(String message)
            {
                // The row was already marked followed when the request was sent, so a follow
                // success changes nothing on screen.
                int position = Integer.valueOf(message);
            }

            @Override
            public void onFailure(String error)
            {
                // A refusal is handled like an error: a toast, then the row at followPosition is
                // set back to not followed.
                onError(error);
            }

            @Override
            public void onError(String error)
            {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                UserSocialAdapter.this.users.get(followPosition).setSelected(false);
                notifyDataSetChanged();
            }
        });

        followApi.setUnfollowListener(new ActionCallback()
        {
            @Override
            public void onSuccess(String message)
            {
                Toast.makeText(context, "Unfollowed successfully!", Toast.LENGTH_SHORT).show();
                // The message is parsed as the row index, and a non-numeric message throws
                // NumberFormatException. The unfollow call passes String.valueOf(position) as its
                // first argument.
                int position = Integer.valueOf(message);
                UserSocialAdapter.this.users.get(position).setSelected(false);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error)
            {
                // On failure or error the row keeps its followed mark, since it was never changed
                // before the reply.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error)
            {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getCount()
    {
        return users.size();
    }

    @Override
    public Object getItem(int i)
    {
        return users.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final UserViewHolder holder;
        // A recycled row already carries its UserViewHolder as a tag, so the view lookups run only
        // when a new row is inflated.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.single_user_social_layout, parent, false);
            holder = new UserViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (UserViewHolder) convertView.getTag();
        }

        final ResultRow user = users.get(position);
        holder.nameView.setText(user.getText());
        // The photo is center-cropped to 100 by 100, with the male drawable shown while loading
        // and on error.
        Picasso.with(context)
                .load(users.get(position).getUrl())
                .placeholder(R.drawable.male)
                .error(R.drawable.male)
                .centerCrop()
                .resize(100, 100)
                .into(holder.photoView);

        // getUserId holds the user id, the same value passed as "user_id" below. It must be
        // non-null, or equals throws. The session user's own row shows no follow controls.
        if(listMode == 3 || users.get(position).getUserId().equals(session.getUserId()))
        {
            holder.followsYouView.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
        }
        else //only when not in mode 3 and not the logged-in user's own row
        {

            // Example: with listMode 1 and an expanded user the label shows; with listMode 2 it is
            // hidden whatever isExpanded returns.
            int visibility = (listMode == 2) ? View.GONE :
                    ((user.isExpanded()) ? View.VISIBLE : View.GONE);
            holder.followsYouView.setVisibility(visibility);
            //if following user already then changing button
            int followResource = (user.isSelected()) ? R.drawable.following : R.drawable.follow;
            holder.followButton.setBackgroundResource(followResource);
            // The button is also hidden when the userId matches ownUserId, which can differ from
            // the session id checked above.
            visibility = (user.getUserId().equals(ownUserId)) ? View.GONE : View.VISIBLE;
            holder.followButton.setVisibility(visibility);
            // A new listener is set on every bind, so a recycled row acts on the position and user
            // it was last bound to.
            holder.followButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //if already following then unfollow else follow
                    if (user.isSelected())
                    {
                        new AlertDialog.Builder(context)
                                .setMessage("Are you sure you want to unfollow?")
                                .setCancelable(true)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        // Connectivity is checked when Yes is pressed; offline, a
                                        // snackbar is shown and no request is sent.
                                        if(connectionHelper.isConnected())
                                        {
                                            followApi.unfollow(String.valueOf(position), user.getUserId());
                                        }
                                        else
                                        {
                                            connectionHelper.showSnackbar();
                                        }
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    else
                    {
                        if(connectionHelper.isConnected())
                        {
                            // Follow updates the row and shows the toast right after sending,
                            // without waiting for success; a refusal or error puts the row back.
                            // Unfollow updates only in its success listener.
                            followPosition = position;
                            // The row index goes out as the request's first argument, while
                            // followPosition keeps it for undoing the mark on error.
                            followApi.follow(String.valueOf(position), user.getUserId());
                            Toast.makeText(context, "Followed successfully!", Toast.LENGTH_SHORT).show();
                            UserSocialAdapter.this.users.get(position).setSelected(true);
                            notifyDataSetChanged();
                        }
                        else
                        {
                            connectionHelper.showSnackbar();
                        }
                    }
                }

            });
        }

        // The row tap listener is set on every bind, whatever listMode is, and compares getUserId
        // with ownUserId, so getUserId must be non-null here too.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The own row opens ProfileActivity with no extras. Other rows pass their userId as
                // "user_id".
                if (user.getUserId().equals(ownUserId))
                {

                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(context, OtherProfileActivity.class);
                    intent.putExtra("user_id", user.getUserId());
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }


}
