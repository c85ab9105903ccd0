/*
 * Shows reviews, held as SearchResult items, with like, share, edit and open-restaurant actions on
 * each row. getView binds the text, like count, rating, author picture and a horizontal photo
 * strip, and wires the row's controls. Like and unlike go through toggleLike to OutletApi2. Its
 * callbacks are registered again on every getView and update either the row saved in likeHolder or
 * the list data. An edit tap creates a WriteReviewDialog, which the host screen later feeds
 * through the public photo methods. The constructor casts its context to Activity for the like
 * animation.
 */
package com.valrilia.www.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.activities.RestaurantActivity;
import com.valrilia.www.api2.OutletApi2;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.RatingViewHelper;
import com.valrilia.www.helpers.WriteReviewDialog;
import com.valrilia.www.social.FacebookShareHelper;
import com.valrilia.www.models.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter works on the
     * caller's instance.
     */
    private List<SearchResult> reviews = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private WriteReviewDialog writeReviewDialog;
    private xyz.hanks.library.SmallBang likeAnimator;
    private FacebookShareHelper facebookShareHelper;
    private OutletApi2 reviewApi;
    private ConnectionHelper connectionHelper;
    private RatingViewHelper ratingStyler;
    private DeletableImageAdapter photoAdapter;
    /**
     * Passed unchanged to every DeletableImageAdapter created for a row's photos.
     */
    private int photoStyle = 0;
    /**
     * When true, every like tap only shows a toast and no request is sent.
     */
    private boolean ownReview;
    /**
     * This is the row whose like control was tapped last. The API callbacks change the views this
     * holder shows at the time they run.
     */
    private ReviewViewHolder likeHolder;

    public ReviewAdapter(Context context, List<SearchResult> items, boolean isOwnReview) {
        this.context = context;
        this.reviews = items;

        inflater = LayoutInflater.from(context);

        facebookShareHelper = new FacebookShareHelper(context);
        connectionHelper = new ConnectionHelper(context);
        reviewApi = new OutletApi2(context);
        ratingStyler = new RatingViewHelper(context);

        // attach2Window needs an Activity, so constructing the adapter with a non-Activity context
        // throws ClassCastException.
        likeAnimator = xyz.hanks.library.SmallBang.attach2Window((Activity) context);
        likeAnimator.setColors(new int[]{ContextCompat.getColor(context, R.color.textColorPrimary), ContextCompat.getColor(context, R.color.colorPrimary)});

        ownReview = isOwnReview;
    }

    /**
     * Checks run in order: an own review shows a toast, no connection shows a snackbar, and
     * otherwise the item's isSelected state picks unlike or like. The position goes to the API as
     * a string, and the callback parses it back. For example, a tap on row 3 sends "3", and a
     * reply with "3" marks reviews.get(3).
     */
    private void toggleLike(final int position, final ReviewViewHolder holder) {

        if (!ownReview) {
            if (connectionHelper.isConnected()) {
                likeHolder = holder;
                if (reviews.get(position).isSelected()) {

                    // Unlike asks for confirmation first. Only "Yes" resets the label and icon and
                    // sends the request, without waiting for the reply; "No" only closes the
                    // dialog.
                    new AlertDialog.Builder(context)
                            .setMessage("Are you sure you want to unlike?")
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    holder.likeLabel.setText("Like");
                                    holder.likeIcon.setImageResource(R.drawable.ic_favorite_border_valrilia_24dp);
                                    reviewApi.unlikeReview(String.valueOf(position), reviews.get(position).getType());
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();

                } else {
                    // The label changes at once; the filled icon appears only when the animation
                    // calls onAnimationStart().
                    holder.likeLabel.setText("Liked");

                    likeAnimator.bang(holder.likeLabel, new xyz.hanks.library.SmallBangListener() {
                        @Override
                        public void onAnimationStart() {
                            holder.likeIcon.setImageResource(R.drawable.ic_favorite_valrilia_24dp);
                        }

                        @Override
                        public void onAnimationEnd() {

                        }
                    });
                    // The like request is sent right after the animation starts, without waiting
                    // for it to finish.
                    reviewApi.likeReview(String.valueOf(position), reviews.get(position).getType());
                }
            } else {
                connectionHelper.showSnackbar();
            }
        } else {
            Toast.makeText(context, "You can't like your own review.", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareReview(int position) {
        // It'll only send simple text message
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Review shared via Valrilia for Android");
        // The shared text is the item's label alone, offered through the system chooser so the
        // user picks the target app.
        shareIntent.putExtra(Intent.EXTRA_TEXT, reviews.get(position).getLabel());
        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * writeReviewDialog is assigned only when an edit button is clicked. These three methods need
     * that click to have happened first, or they hit a null field.
     */
    public void onPhotoRemoved() {
        writeReviewDialog.onImageDeselected();
    }

    public void addSelectedPhotos(ArrayList<Uri> uris) {
        writeReviewDialog.addImages(uris);
    }

    public void deleteReviewImage(String imageId) {
        writeReviewDialog.removeImage(imageId);
    }

    public void openRestaurant(int position) {
        Intent intent = new Intent(context, RestaurantActivity.class);
        // The restaurant id is taken from the item's subtitle field.
        intent.putExtra("restaurant_id", reviews.get(position).getSubtitle());
        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem always returns null, so items can be read only through the list passed in.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ReviewViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.single_user_review, viewGroup, false);

            holder = new ReviewViewHolder(view);

            view.setTag(holder);

        } else {
            holder = (ReviewViewHolder) view.getTag();
        }

        final SearchResult singleItem = reviews.get(position);

        holder.nameText.setText(singleItem.getId());
        // The location line is the item's image URL field shown in upper case.
        holder.locationText.setText(singleItem.getImageUrl().toUpperCase());

        // The count is compared as text. "1" gives "1 Like - " plus the region; "0" or "12" give
        // the plural "Likes".
        if (singleItem.getCount().equals("1")) {
            holder.timeText.setText(singleItem.getCount() + " Like - " + singleItem.getRegion());
        } else {
            holder.timeText.setText(singleItem.getCount() + " Likes - " + singleItem.getRegion());
        }

        // The literal two-character sequence backslash-n is turned into a real line break, so
        // stored review text spanning lines shows on separate lines.
        holder.reviewText.setText(singleItem.getTitle().replace("\\n", "\n"));

        com.squareup.picasso.Picasso.with(context).load(singleItem.getUrl()).placeholder(R.drawable.male).error(R.drawable.male).centerCrop().resize(100, 100).into(holder.propicView);

        // The rating helper returns the view to keep. When the highlight is missing or the text
        // "null", the view keeps whatever a recycled row last showed.
        if (singleItem.getHighlight() != null && !singleItem.getHighlight().equals("null")) {
            holder.ratingText = ratingStyler.setRatingView(singleItem.getHighlight(), holder.ratingText);
        }

        // Each bind builds a new photo adapter and layout manager; the field keeps only the last
        // one. Nested scrolling is off so the horizontal strip does not join the list's scrolling.
        if (reviews.get(position).getItems() != null && reviews.get(position).getItems().size() > 0) {
            holder.imagesList.setVisibility(View.VISIBLE);
            photoAdapter = new DeletableImageAdapter(context, reviews.get(position).getItems(), photoStyle);
            holder.imagesList.setAdapter(photoAdapter);
            holder.imagesList.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.imagesList.setLayoutManager(layoutManager);
        } else {
            holder.imagesList.setVisibility(View.GONE);
        }

        // The edit button appears only for items marked expanded.
        if (singleItem.isExpanded()) {
            holder.editButton.setVisibility(View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.GONE);
        }

        // Tapping either the name or the picture opens the restaurant for this row.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRestaurant(position);
            }
        });

        holder.propicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRestaurant(position);
            }
        });

        // The like look is redrawn from isSelected on each bind, so after notifyDataSetChanged
        // every row matches the data rather than earlier taps.
        if (singleItem.isSelected()) {
            holder.likeIcon.setImageResource(R.drawable.ic_favorite_valrilia_24dp);
            holder.likeLabel.setText("Liked");
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_favorite_border_valrilia_24dp);
            holder.likeLabel.setText("Like");
        }

        // A final copy is needed because the anonymous listeners cannot capture the non-final
        // holder variable.
        final ReviewViewHolder viewHolder = holder;
        holder.likeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLike(position, viewHolder);
            }
        });

        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLike(position, viewHolder);
            }
        });

        holder.shareLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareReview(position);
            }
        });

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareReview(position);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each edit tap creates a new dialog and replaces the field, so the photo methods
                // always reach the dialog opened last.
                writeReviewDialog = new WriteReviewDialog(context, reviews.get(position));
                writeReviewDialog.show();
            }
        });

        // The listener is set again on every getView. Here onError receives the position sent by
        // likeReview, marks that item selected and redraws from the data. onSuccess and onFailure
        // revert the icon and label of the row that was tapped.
        reviewApi.setReviewLikeListener(new ActionCallback() {
            @Override
            public void onError(String requestText) {
                Toast.makeText(context, "Successfully Liked!", Toast.LENGTH_SHORT).show();
                reviews.get(Integer.valueOf(requestText)).setSelected(true);
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String resultText) {
                likeHolder.likeIcon.setImageResource(R.drawable.ic_favorite_border_valrilia_24dp);
                likeHolder.likeLabel.setText("Like");
                Toast.makeText(context, resultText, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String errorText) {
                likeHolder.likeIcon.setImageResource(R.drawable.ic_favorite_border_valrilia_24dp);
                likeHolder.likeLabel.setText("Like");
                Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
            }
        });

        // This mirrors the like listener: the position returned in onError clears that item's
        // selected flag. onSuccess and onFailure put the tapped row back to the liked look.
        reviewApi.setReviewUnlikeListener(new ActionCallback() {
            @Override
            public void onError(String requestText) {
                Toast.makeText(context, "Review unliked!", Toast.LENGTH_SHORT).show();
                reviews.get(Integer.valueOf(requestText)).setSelected(false);
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String resultText) {
                likeHolder.likeIcon.setImageResource(R.drawable.ic_favorite_valrilia_24dp);
                likeHolder.likeLabel.setText("Liked");
                Toast.makeText(context, resultText, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String errorText) {
                likeHolder.likeIcon.setImageResource(R.drawable.ic_favorite_valrilia_24dp);
                likeHolder.likeLabel.setText("Liked");
                Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    /**
     * Caches the row's views once per inflated row; getView reuses them through the view tag.
     */
    private class ReviewViewHolder {
        AppCompatTextView nameText, locationText, timeText, reviewText, shareLabel, likeLabel, ratingText;
        RecyclerView imagesList;
        AppCompatImageView propicView, shareIcon, likeIcon;
        ImageButton editButton;

        public ReviewViewHolder(View view) {
            this.nameText = (AppCompatTextView) view.findViewById(R.id.textView_name);
            this.locationText = (AppCompatTextView) view.findViewById(R.id.textView_location);
            this.propicView = (AppCompatImageView) view.findViewById(R.id.image_propic);
            this.timeText = (AppCompatTextView) view.findViewById(R.id.textView_time);
            this.reviewText = (AppCompatTextView) view.findViewById(R.id.textView_review);
            this.shareLabel = (AppCompatTextView) view.findViewById(R.id.textViewShare);
            this.likeLabel = (AppCompatTextView) view.findViewById(R.id.textViewLike);
            this.shareIcon = (AppCompatImageView) view.findViewById(R.id.imageViewShare);
            this.likeIcon = (AppCompatImageView) view.findViewById(R.id.imageViewLike);
            this.ratingText = (AppCompatTextView) view.findViewById(R.id.textViewReviewRating);
            this.imagesList = (RecyclerView) view.findViewById(R.id.recyclerViewShowReviewImages);
            this.editButton = (ImageButton) view.findViewById(R.id.imageButtonEdit);
        }
    }

}
