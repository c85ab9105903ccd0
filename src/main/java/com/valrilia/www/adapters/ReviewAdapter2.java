/*
 * Shows restaurant reviews in a list and handles each row's actions: like or unlike, share, open
 * the author's profile, and edit the review in a dialog that can add or delete photos. getView
 * binds a row from the SearchResult at its position and wires its buttons. It also registers the
 * like, unlike, update and image-delete callbacks on the shared OutletApi2 instance, so each bind
 * replaces the callbacks set by the one before. The edit dialog keeps its state in fields of the
 * adapter: the review id, the picked photo URIs and two photo counters, which hold the total
 * photos at four at most. addSelectedPhotos, onPhotoRemoved and deleteReviewImage are public so
 * that outside code can report photo changes back into those counters.
 */
package com.valrilia.www.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.activities.OtherProfileActivity;
import com.valrilia.www.activities.ProfileActivity;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.RatingViewHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.SearchResult;
import com.valrilia.www.api2.OutletApi2;
import com.valrilia.www.social.FacebookShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SearchResult> reviews=new ArrayList<>();
    /**
     * Set to true each time the edit dialog is created.
     */
    private boolean editing=true;
    private Context context;
    private OutletApi2 reviewApi;
    private Dialog writeReviewDialog;
    /**
     * Id of the review whose edit dialog is open, taken from getType() on the edit click and sent
     * with each image-delete request.
     */
    public String reviewId="";
    private ReviewImageAdapter addedPhotoAdapter;
    private RelativeLayout addPhotoLayout;
    private DeletableImageAdapter reviewImageAdapter;
    /**
     * URIs the user picked in the album; the same list object is handed to addedPhotoAdapter, and
     * collectPhotoFiles turns it into files when the review is submitted.
     */
    private ArrayList<Uri> selectedPhotoUris;
    private ArrayList<File> selectedPhotoFiles;
    /**
     * Mode values passed to the image adapters: viewImageMode (0) for read-only rows in the list,
     * editImageMode (1) inside the edit dialog.
     */
    private int viewImageMode=0;
    private int editImageMode=1;
    /**
     * Total photos on the review being edited, existing plus newly picked; the add-photo control
     * is hidden once it reaches 4.
     */
    private int photoCount=0;
    /**
     * Photos already stored on the review when the dialog opened, minus any deleted since, kept
     * apart so that addSelectedPhotos can recompute the total from scratch.
     */
    private int existingPhotoCount=0;
    private ProgressBar uploadProgress;
    private Activity activity;
    private xyz.hanks.library.SmallBang likeAnimator;
    private RatingViewHelper ratingStyler;
    private UserPreferences sessionManager;
    private ConnectionHelper connectionHelper;
    private FacebookShareHelper facebookShareHelper;
    /**
     * Holder of the row whose like or unlike was tapped last; the like and unlike callbacks update
     * this holder, not the row at the reported position.
     */
    private ReviewViewHolder likeHolder;

    // Constructor for the adapter
    public ReviewAdapter2(Context context, List<SearchResult> reviews) {
        this.context=context;
        // The cast needs an Activity as the context; any other Context makes the constructor throw
        // ClassCastException.
        activity=(Activity)context;
        facebookShareHelper=new FacebookShareHelper(this.context);
        this.reviews=reviews;
        this.inflater = LayoutInflater.from(context);
        connectionHelper=new ConnectionHelper(context);
        sessionManager=new UserPreferences(context);
        reviewApi = new OutletApi2(context);
        ratingStyler=new RatingViewHelper(context);
        selectedPhotoUris=new ArrayList<>();
        selectedPhotoFiles=new ArrayList<>();
        // Attaches the like-burst animation to the activity window once, so each like tap only has
        // to call bang on the tapped view.
        likeAnimator= xyz.hanks.library.SmallBang.attach2Window((Activity) context);
        likeAnimator.setColors(new int[]{ ContextCompat.getColor(context, R.color.textColorPrimary),
                ContextCompat.getColor(context,R.color.colorPrimary) });
        // Built once and reused by every edit dialog, so resetDialogState clears the lists in
        // place rather than swapping them for new ones.
        addedPhotoAdapter=new ReviewImageAdapter(context,selectedPhotoUris,editImageMode);

    }

    /**
     * Builds a fresh edit dialog sized to the full screen width and clears the photo state left
     * over from any earlier edit; showEditReviewDialog must run after it.
     */
    private void createWriteReviewDialog(){
        //Create the new dialog object
        writeReviewDialog = new Dialog(context);
        // Resizes the dialog when the soft keyboard opens, so the text box and the post button
        // stay reachable.
        writeReviewDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);
        editing=true;// Review Updating(Editing) true
        // Android requires window features to be requested before setContentView, otherwise it
        // throws AndroidRuntimeException; that is why this call comes first.
        writeReviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        writeReviewDialog.setContentView(R.layout.dialog_write_review);
        writeReviewDialog.setCanceledOnTouchOutside(false);
        // Copies the current window attributes and overrides only the size, keeping gravity and
        // the other settings as they were.
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        layoutParams.copyFrom(writeReviewDialog.getWindow().getAttributes());
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        writeReviewDialog.getWindow().setAttributes(layoutParams);
        addPhotoLayout =(RelativeLayout) writeReviewDialog.findViewById(R.id.
                relativeLayoutAddPhoto);
        uploadProgress =(ProgressBar) writeReviewDialog.findViewById(R.id.
                progressBarReviewUpdate);
        // Without this reset, photoCount and the picked URIs from the last dialog would carry into
        // the new one and shrink the number of photos that can be added.
        resetDialogState();
    }

    /**
     * The author id is read from getLatitude() and compared with the signed-in user id; a match
     * shows a toast and sends nothing. A review that is already liked needs a Yes in a confirm
     * dialog before it is unliked, while a like is sent at once. In both cases the row changes
     * before the server answers.
     */
    private void toggleLike(final int position, final ReviewViewHolder holder){
        if (!sessionManager.getUserId().equals(reviews.get(position).getLatitude())) {
            if (connectionHelper.isConnected()) {
                // Saved so the callbacks registered in getView can restore this row's icon and
                // text once the server replies.
                likeHolder = holder;
                if (reviews.get(position).isSelected()) {
                    //If the review is found to be selected, then show unlike alert dialog
                    new AlertDialog.Builder(context)
                            .setMessage("Are you sure you want to unlike?")
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    holder.likeText.setText("Like");
                                    holder.likeIcon.setImageResource(R.drawable.
                                            ic_favorite_border_valrilia_24dp);
                                    // The list position, as a string, goes to the API with the
                                    // review id from getType(); the like and unlike error
                                    // callbacks turn that string back into an index with
                                    // Integer.valueOf.
                                    reviewApi.unlikeReview(String.valueOf(position),
                                            reviews.get(position).getType());
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                } else {
                    holder.likeText.setText("Liked");
                    // The filled heart is set when the animation starts, so the icon changes
                    // together with the burst.
                    likeAnimator.bang(holder.likeText, new xyz.hanks.library.SmallBangListener() {
                        @Override
                        public void onAnimationStart() {
                            holder.likeIcon.setImageResource(R.drawable.
                                    ic_favorite_valrilia_24dp);
                        }
                        @Override
                        public void onAnimationEnd() {
                        }
                    });
                    // Method call will call the api to like the review
                    reviewApi.likeReview(String.valueOf(position), reviews.get(position).getType());
                }
            } else {
                // With no connection nothing is sent and the row keeps its current like state.
                connectionHelper.showSnackbar();
            }
        } else {
            Toast.makeText(context, "You can't like your own review!", Toast.LENGTH_SHORT).show();
        }
    }

    // Method to show a dialog to edit a restaurant review when the edit button is clicked
    @SuppressWarnings("ConstantConditions")
    private void showEditReviewDialog(final SearchResult review) {
        final TextView submitReviewButton = (TextView) writeReviewDialog.findViewById(R.id.
                button_PostReview);
        LinearLayout ratingLayout = (LinearLayout) writeReviewDialog.findViewById(R.id.
                linearLayoutRating);
        LinearLayout photoHeaderLayout = (LinearLayout) writeReviewDialog.
                findViewById(R.id.linearLayoutPhotos);
        ratingLayout.setVisibility(View.GONE);
        ((TextView) writeReviewDialog.findViewById(R.id.textViewDialogTitle)).
                setText("Update Review");
        final EditText reviewText = (EditText) writeReviewDialog.
                findViewById(R.id.edittext_WriteReview);
        // The review body is stored in getTitle(); getLabel() is what the share action sends.
        reviewText.setText(review.getTitle());
        final TextView charsLeft = (TextView) writeReviewDialog.findViewById(R.id.textViewCount);
        charsLeft.setVisibility(View.GONE);
        TextView photosLeft = (TextView) writeReviewDialog.
                findViewById(R.id.textViewRemainingPhotos);
        RecyclerView reviewImagesRecyclerView = (RecyclerView) writeReviewDialog.
                findViewById(R.id.recyclerViewReviewImages);
        RecyclerView addedPhotosRecyclerView = (RecyclerView) writeReviewDialog.findViewById(R.id.
                recyclerViewAddedReviewImages);
        addedPhotosRecyclerView.setAdapter(addedPhotoAdapter);
        addedPhotosRecyclerView.setNestedScrollingEnabled(false);
        addedPhotosRecyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        // A review with no photo list, or an empty one, leaves the photo header hidden and both
        // counters at 0.
        if (review.getItems()!=null&&review.getItems().size()>0) {
            photoHeaderLayout.setVisibility(View.VISIBLE);
            reviewImagesRecyclerView.setAdapter(new DeletableImageAdapter(context, review.getItems(),
                    editImageMode));
            reviewImagesRecyclerView.setNestedScrollingEnabled(false);
            reviewImagesRecyclerView.setLayoutManager(new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false));
            existingPhotoCount = review.getItems().size();
            // Adds to the counter rather than setting it; createWriteReviewDialog has just reset
            // it to 0, so it ends up equal to the existing count. Example: 3 existing photos give
            // photoCount 3, and the picker can then allow 4 - 3 = 1 more.
            photoCount+=existingPhotoCount;
        }
        // Four photos in total is the limit, so the add-photo control is hidden once they are all
        // used.
        if (photoCount >= 4) {
            addPhotoLayout.setVisibility(View.GONE);
        }
        addPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable;
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_custom_back2);
                drawable.setColorFilter(ContextCompat.
                        getColor(context, R.color.textColorPrimaryTitle), PorterDuff.Mode.SRC_ATOP);
                // Opens the multi-image album; the picked URIs are expected to come back through
                // addSelectedPhotos. The max count is read on each click, so photos deleted or
                // added in the meantime change how many can be picked.
                com.sangcomz.fishbun.FishBun.with(activity)
                        .setImageAdapter(new com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter())
                        .setMaxCount((4-photoCount))
                        .setMinCount(1)
                        .setActionBarColor(Color.parseColor("#dfe2e7"), Color.parseColor("#c0c6d2"), false)
                        .setActionBarTitleColor(Color.parseColor("#46535e"))
                        .setOkButtonDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick))
                        .setHomeAsUpIndicatorDrawable(drawable)
                        .startAlbum();
            }
        });
        reviewText.addTextChangedListener(new TextWatcher() {
            int minLength = 140; // Min length for the review
            String text;
            int remaining;
            boolean posted = false;
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // Check the current length of the text written
                text = sequence.toString().trim().replaceAll(" +", " ");
                // The counter stays hidden while the preloaded review is shown and appears with
                // the first edit.
                if (charsLeft.getVisibility() == View.GONE) {
                    charsLeft.setVisibility(View.VISIBLE);
                }
                if (!posted && text.length() < minLength) {
                    remaining = minLength - text.length();
                    charsLeft.setText("Minimum characters remaining: " + remaining);
                    charsLeft.setTextColor(context.getResources().
                            getColor(R.color.colorPrimaryDark));
                } else {
                    charsLeft.setText("Good to post!");
                    charsLeft.setTextColor(context.getResources().getColor(R.color.green_pressed));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ImageButton closeButton = (ImageButton) writeReviewDialog.findViewById(R.id.buttonCross);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeReviewDialog.dismiss();
                resetDialogState();
            }
        });
        submitReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity first, so an offline submit only shows a toast and leaves
                // the dialog as it is.
                if (connectionHelper.isConnected()) {
                    String reviewString = reviewText.getEditableText().toString().trim().
                            replaceAll(" +", " ");
                    // Allowed lengths run from 140 to 4500 characters inclusive, counted after
                    // spaces are normalized; 139 or 4501 gets a toast and nothing is sent.
                    if (reviewString.length() < 140) {
                        Toast.makeText(context, "Please write a review of at least " +
                                "140 characters ", Toast.LENGTH_LONG).show();
                    } else if (reviewString.length() > 4500) {
                        Toast.makeText(context, "Please write a smaller review, less than " +
                                "4500 characters ", Toast.LENGTH_LONG).show();
                    } else {
                        // Rebuilds selectedPhotoFiles from the picked URIs just before the upload,
                        // so it holds only what is picked at submit time.
                        collectPhotoFiles();
                        // Api call to update the review
                        reviewApi.updateReview(review.getType(), reviewString, selectedPhotoFiles);
                        uploadProgress.setVisibility(View.VISIBLE);
                        // Disabled to block a second submit while the upload runs; the update
                        // callbacks dismiss the dialog, and the next edit builds a new one.
                        submitReviewButton.setEnabled(false);
                    }
                } else {
                    connectionHelper.showToast(Toast.LENGTH_LONG);
                }
            }
        });
        writeReviewDialog.show();
    }

    /**
     * Clears the file list first, so calling it twice does not send a photo twice; null URIs and
     * URIs with no file path are skipped.
     */
    private void collectPhotoFiles() {
        selectedPhotoFiles.clear();
        for (int i = 0; i < selectedPhotoUris.size(); i++) {
            if (selectedPhotoUris.get(i) != null) {
                String realPath = getRealPathFromUri(selectedPhotoUris.get(i), activity);
                // A photo whose provider gives no file path can't be sent as a file; it is skipped.
                if (realPath == null) continue;
                // create a new file
                File file = new File(realPath);
                selectedPhotoFiles.add(file);
            }
        }
    }

    /**
     * Shares the review's label text through the system chooser instead of going straight to one
     * app.
     */
    private void shareReview(int position) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Review shared via Valrilia for Android");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                (reviews.get(position).getLabel()));
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Clears the counters and both photo lists in place; it runs when a dialog is created or
     * closed and after each update result.
     */
    private void resetDialogState(){
        photoCount=0;
        existingPhotoCount=0;
        selectedPhotoUris.clear();
        selectedPhotoFiles.clear();

    }

    /**
     * Called when a newly picked photo is removed; it lowers the total and shows the add-photo
     * control again once the total is under 4.
     */
    public void onPhotoRemoved(int count, int position) {
            photoCount--;
            if (photoCount < 4 && addPhotoLayout.getVisibility() == View.GONE) {
                addPhotoLayout.setVisibility(View.VISIBLE);
            }
    }

    // Deletes a selected image from a review using an api call with the image id, and updates the ui
    public void deleteReviewImage(String id) {
        // Sends the delete to the server right away, before the review update is submitted, using
        // reviewId set by the edit click.
        reviewApi.deleteReviewImage(reviewId, id);
        existingPhotoCount--;photoCount--;
        if (photoCount < 4 && addPhotoLayout.getVisibility() == View.GONE) {
                addPhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    // Adds the picked image uris and updates the photo count
    public void addSelectedPhotos(ArrayList<Uri> uris){
        selectedPhotoUris.addAll(uris);
        // Recomputed from both parts rather than incremented, so it stays right after several
        // picks. Example: 1 existing plus 2 URIs picked earlier plus 1 more gives 1 + 3 = 4, and
        // the add control is hidden.
        photoCount=existingPhotoCount+selectedPhotoUris.size();
        addedPhotoAdapter.notifyDataSetChanged();
        if (photoCount >= 4) {
            addPhotoLayout.setVisibility(View.GONE);
        }
    }

    // Get the real path for the photo uri
    public String getRealPathFromUri(Uri contentUri, Activity context) {
        // Asks the media content provider for the DATA column, the image's file path;
        // getColumnIndexOrThrow throws IllegalArgumentException when that column is missing.
        String[] proj = { MediaStore.Images.Media.DATA };
        @SuppressWarnings("deprecation")
        Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.
                    getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                return cursor.getString(column_index);
            }
        }
        // Returns null when the query gives no cursor or no rows; collectPhotoFiles then skips
        // that photo.
        return null;
    }

    // Opens the profile of the review's author
    public void openProfile(int position){
        UserPreferences sessionManager = new UserPreferences(context.getApplicationContext());
        String userId = sessionManager.getUserId();
        Intent intent;
        // The author id comes from getLatitude(); when it matches the signed-in user the user's
        // own profile opens, otherwise the author's profile opens with their id under "user_id".
        if (reviews.get(position).getLatitude().equals(userId)) {
            intent = new Intent(context, ProfileActivity.class);
            context.startActivity(intent);
        } else {
            intent = new Intent(context, OtherProfileActivity.class);
            intent.putExtra("user_id", reviews.get(position).getLatitude());
            context.startActivity(intent);
        }
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned; rows are read straight from the reviews list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ReviewViewHolder holder;
        // Standard holder reuse: a new row is inflated only when there is no recycled view, and
        // its views are looked up once and kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.restaurant_review_view, parent, false);
            holder = new ReviewViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReviewViewHolder) convertView.getTag();
        }

        final SearchResult review = reviews.get(position);
        // The author's name is stored in getLongitude() and the profile picture URL in getCity().
        holder.nameText.setText(review.getLongitude());
        // The like count arrives as a string; only the exact string "1" gets the singular "Like",
        // so "01" would read "Likes". Example: count "1" and region "2h" give "1 Like - 2h".
        if (review.getCount().equals("1"))
            holder.timeText.setText(review.getCount() + " Like - " + review.getRegion());
        else
            holder.timeText.setText(review.getCount() + " Likes - " + review.getRegion());

        // Turns the literal two-character sequence backslash-n in the stored text into real line
        // breaks.
        holder.reviewText.setText(review.getTitle().replace("\\n", "\n"));
        // The edit button is shown only for reviews flagged isExpanded.
        if (review.isExpanded())
            holder.editButton.setVisibility(View.VISIBLE);
        else
            holder.editButton.setVisibility(View.GONE);
        if (review.getHighlight() != null)
            holder.ratingText = ratingStyler.setRatingView(review.getHighlight(), holder.ratingText);
        // Displays profile picture of the user who posted the review
        com.squareup.picasso.Picasso.with(context).load(reviews.get(position).getCity())
                .placeholder(R.drawable.male)
                .error(R.drawable.male)
                .centerCrop()
                .resize(100, 100)
                .into(holder.profilePicView);

        // Each bind makes a new read-only image adapter, so the reviewImageAdapter field ends up
        // holding the one from the row bound last.
        if (reviews.get(position).getItems() != null && reviews.get(position).getItems().size() > 0) {
            holder.imagesRecycler.setVisibility(View.VISIBLE);
            reviewImageAdapter = new DeletableImageAdapter(context,
                    reviews.get(position).getItems(), viewImageMode);
            holder.imagesRecycler.setAdapter(reviewImageAdapter);
            holder.imagesRecycler.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            holder.imagesRecycler.setLayoutManager(linearLayoutManager);
        } else {
            holder.imagesRecycler.setVisibility(View.GONE);
        }

        // Click listener for the edit button
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewId=review.getType();
                // The order matters: createWriteReviewDialog creates the dialog and resets the
                // counts that showEditReviewDialog then fills.
                createWriteReviewDialog();
                showEditReviewDialog(review);
            }
        });

        // Click listener for the author's name to open the author's profile
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(position);
            }
        });

        // Click listener for the profile picture to open the author's profile
        holder.profilePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(position);
            }
        });
        // Sets both states here because recycled rows would otherwise keep the like icon and text
        // of the review they showed before.
        if (review.isSelected()) {
            holder.likeIcon.setImageResource(R.drawable.ic_favorite_valrilia_24dp);
            holder.likeText.setText("Liked");
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_favorite_border_valrilia_24dp);
            holder.likeText.setText("Like");
        }

        holder.likeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(position, holder);
            }
        });

        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(position, holder);
            }
        });
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReview(position);
            }
        });
        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReview(position);
            }
        });

        // Like review listener for the review api
        reviewApi.setReviewLikeListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                // On onError the message is read as the list position, and that review is marked
                // liked before the list is refreshed.
                reviews.get(Integer.valueOf(message)).setSelected(true);
                notifyDataSetChanged();
            }
            @Override
            public void onFailure(String message) {
                // Both onFailure and onSuccess put the last tapped row back to the unliked icon
                // and text.
                likeHolder.likeIcon.setImageResource(R.drawable.ic_favorite_border_valrilia_24dp);
                likeHolder.likeText.setText("Like");
            }
            @Override
            public void onSuccess(String message) {
                likeHolder.likeIcon.setImageResource(R.drawable.ic_favorite_border_valrilia_24dp);
                likeHolder.likeText.setText("Like");
            }
        });
        // Unlike review listener for the review api
        reviewApi.setReviewUnlikeListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(context, "Review unliked!", Toast.LENGTH_SHORT).show();
                // On onError the message is read as a position, and that review is marked not
                // liked before the list is refreshed.
                reviews.get(Integer.valueOf(message)).setSelected(false);
                notifyDataSetChanged();
            }
            @Override
            public void onFailure(String message) {
                // Both onFailure and onSuccess put the last tapped row back to "Liked" and show
                // the server message.
                likeHolder.likeIcon.setImageResource(R.drawable.ic_favorite_valrilia_24dp);
                likeHolder.likeText.setText("Liked");
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String message) {
                likeHolder.likeIcon.setImageResource(R.drawable.ic_favorite_valrilia_24dp);
                likeHolder.likeText.setText("Liked");
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Review update listener for the review api
        reviewApi.setReviewListener(new ActionCallback() {
            // Every outcome of an update hides the progress bar, clears the photo state and closes
            // the dialog; only success also refreshes the list.
            @Override
            public void onSuccess(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
                uploadProgress.setVisibility(View.GONE);
                resetDialogState();
                writeReviewDialog.dismiss();
            }
            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                uploadProgress.setVisibility(View.GONE);
                resetDialogState();
                writeReviewDialog.dismiss();
            }
            @Override
            public void onError(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                uploadProgress.setVisibility(View.GONE);
                resetDialogState();
                writeReviewDialog.dismiss();

            }
        });

        // ImageDeleteListener
        reviewApi.setImageDeleteListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                // On onError the list is refreshed and a deletion-success toast is shown; the
                // other two outcomes only show the server message.
                notifyDataSetChanged();
                Toast.makeText(context, "Image deletion successful!", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

        return convertView;
    }

    /**
     * Keeps the row's views found once in getView, so later binds of a recycled row need no
     * findViewById calls.
     */
    private class ReviewViewHolder {
        AppCompatTextView nameText;
        AppCompatImageView profilePicView;
        AppCompatTextView timeText;
        AppCompatTextView reviewText;
        AppCompatTextView shareText;
        AppCompatTextView likeText;
        AppCompatImageView shareIcon;
        AppCompatImageView likeIcon;
        ImageButton editButton;
        AppCompatTextView ratingText;
        RecyclerView imagesRecycler;

        public ReviewViewHolder(View item){
            nameText = (AppCompatTextView) item.findViewById(R.id.textView_name);
            profilePicView = (AppCompatImageView) item.findViewById(R.id.image_propic);
            timeText = (AppCompatTextView) item.findViewById(R.id.textView_time);
            reviewText = (AppCompatTextView) item.findViewById(R.id.textView_review);
            shareText = (AppCompatTextView) item.findViewById(R.id.textViewShare);
            likeText = (AppCompatTextView) item.findViewById(R.id.textViewLike);
            shareIcon = (AppCompatImageView) item.findViewById(R.id.imageViewShare);
            likeIcon = (AppCompatImageView) item.findViewById(R.id.imageViewLike);
            editButton = (ImageButton) item.findViewById(R.id.imageButtonEdit);
            ratingText = (AppCompatTextView) item.findViewById(R.id.textViewReviewRating);
            imagesRecycler = (RecyclerView) item.findViewById(R.id.recyclerViewShowReviewImages);
        }
    }
}
