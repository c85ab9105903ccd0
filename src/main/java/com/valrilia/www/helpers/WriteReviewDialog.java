/*
 * Shows an "Update Review" dialog for an existing review. The user can edit its text, delete its
 * current photos and pick new ones, with at most four photos in all. On post, the text is
 * normalised and checked to be 140 to 4500 characters, the picked image URIs are resolved to
 * files, and OutletApi2.updateReview is called. The API listeners then reset state and close the
 * dialog. The host context must be an Activity implementing AdapterCallback. show must run before
 * addImages, removeImage, onImageDeselected or setListeners, since they use the views and adapter
 * it sets up.
 */
package com.valrilia.www.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.DeletableImageAdapter;
import com.valrilia.www.adapters.ReviewImageAdapter;
import com.valrilia.www.api2.OutletApi2;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.models.SearchResult;

import java.io.File;
import java.util.ArrayList;

public class WriteReviewDialog {
    /**
     * The Activity cast runs first, so a context that is not an Activity throws there before the
     * AdapterCallback check.
     */
    public WriteReviewDialog(Context context, SearchResult review) {
        this.context = context;
        this.review = review;
        connectionChecker = new ConnectionHelper(context);
        reviewApi = new OutletApi2(context);
        activity = (Activity) context;
        selectedImageUris = new ArrayList<>();
        selectedImageFiles = new ArrayList<>();

        //checking if host context implements the AdapterCallback interface
        try {
            callback = (AdapterCallback) context;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the interface the host is missing.
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    Context context;
    Activity activity;
    private AdapterCallback callback;
    Dialog dialog;
    private LinearLayout ratingLayout;
    private LinearLayout photosLayout;
    private TextView titleText;
    private ImageButton crossButton;
    private EditText reviewEditText;
    private TextView postButton;
    private TextView countText;
    private TextView remainingPhotosText;
    private RecyclerView reviewImagesView;
    private RecyclerView addedImagesView;
    private RelativeLayout addPhotoLayout;
    private ProgressBar progressBar;

    private int placeholder = 0;
    /**
     * Passed unchanged to both image adapters.
     */
    private int viewType = 1;
    /**
     * Counts existing review images plus newly picked ones. At 4 the add-photo control is hidden,
     * and the picker is limited to 4 minus this value.
     */
    private int totalImageCount = 0;
    private int existingImageCount = 0;
    ReviewImageAdapter imageAdapter;
    private SearchResult review;

    /**
     * This is the list given to ReviewImageAdapter in show, and addImages notifies that adapter
     * after appending to it.
     */
    private ArrayList<Uri> selectedImageUris;
    /**
     * Rebuilt from the URIs just before each upload.
     */
    private ArrayList<File> selectedImageFiles;

    private OutletApi2 reviewApi;
    private ConnectionHelper connectionChecker;
    /**
     * All three outcomes of a review update clear the picked images and counts and close the
     * dialog, so the next show starts empty. Only the error path also asks the host to refresh.
     */
    private void setUpApiCallbacks(){
        reviewApi.setReviewListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                reset();
                dialog.dismiss();
                try{
                    callback.refresh();
                }catch(ClassCastException e){}
            }

            @Override
            public void onSuccess(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                reset();
                dialog.dismiss();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                reset();
                dialog.dismiss();
            }
        });
        // Image-delete results only show toasts, plus a host refresh in onError. The dialog stays
        // open and the counts are not touched here, because removeImage already adjusted them.
        reviewApi.setImageDeleteListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                try{
                    callback.refresh();
                }catch(ClassCastException e){}

                Toast.makeText(context, "Image deletion successful!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the list first so a second post attempt does not send files twice. For example, three
     * URIs where one has no path give two files.
     */
    private void resolveImageFiles(){
        selectedImageFiles.clear();
        for(int i = 0; i<selectedImageUris.size(); i++){
            if(selectedImageUris.get(i)!=null){
                String filePath = getRealPathFromUri(selectedImageUris.get(i), activity);
                // A picture whose provider gives no file path can't be sent as a file; it is skipped.
                if(filePath == null) continue;
                selectedImageFiles.add(new File(filePath));
            }
        }
    }

    /**
     * Called at the start of show and on every close path, so counts and picks never carry into
     * the next showing.
     */
    private void reset(){
        totalImageCount = 0;
        existingImageCount = 0;
        selectedImageUris.clear();
        selectedImageFiles.clear();
    }

    /**
     * Looks up the DATA column for the URI. It returns null when the query gives no cursor or no
     * rows, and getColumnIndexOrThrow throws if the provider has no such column. The activity
     * manages the cursor, so it is not closed here.
     */
    public String getRealPathFromUri(Uri contentUri, Activity activity)
    {
        String[] projection = { MediaStore.Images.Media.DATA };

        String res = null;

        Cursor cursor = activity.managedQuery(contentUri, projection, null, null, null);

        if(cursor != null)
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            if(cursor.moveToFirst())
            {
                res = cursor.getString(column_index);
            }
        }

        return res;
    }

    public void show(){
        dialog = new Dialog(context);
        // Resizes the window when the keyboard opens, so the text field stays visible.
        dialog.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // requestWindowFeature must come before setContentView or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_write_review);
        dialog.setCanceledOnTouchOutside(false);

        // Copies the current window attributes, then widens the dialog to full screen width.
        LayoutParams lp = new LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        // Counts are zeroed before being rebuilt from the review's existing images below.
        reset();
        crossButton = (ImageButton) dialog.findViewById(R.id.buttonCross);
        postButton = (TextView) dialog.findViewById(R.id.button_PostReview);
        ratingLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutRating);
        photosLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutPhotos);
        ratingLayout.setVisibility(View.GONE);

        titleText = (TextView) dialog.findViewById(R.id.textViewDialogTitle);
        titleText.setText("Update Review");
        reviewEditText = (EditText) dialog.findViewById(R.id.edittext_WriteReview);
        // The text is set before the watcher is attached, so the prefill does not reveal the
        // counter.
        reviewEditText.setText(review.getTitle());
        countText = (TextView) dialog.findViewById(R.id.textViewCount);
        countText.setVisibility(View.GONE);
        remainingPhotosText = (TextView) dialog.findViewById(R.id.textViewRemainingPhotos);
        addPhotoLayout = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutAddPhoto);
        reviewImagesView = (RecyclerView) dialog.findViewById(R.id.recyclerViewReviewImages);
        addedImagesView = (RecyclerView) dialog.findViewById(R.id.recyclerViewAddedReviewImages);
        imageAdapter = new ReviewImageAdapter(context, selectedImageUris, viewType);
        addedImagesView.setAdapter(imageAdapter);
        addedImagesView.setNestedScrollingEnabled(false);
        LinearLayoutManager addedLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        addedImagesView.setLayoutManager(addedLayoutManager);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBarReviewUpdate);

        // draw images and display the ones that exist
        if (review.getItems() != null && review.getItems().size() > 0) {
            photosLayout.setVisibility(View.VISIBLE);
            DeletableImageAdapter existingImagesAdapter = new DeletableImageAdapter(context, review.getItems(), viewType);
            reviewImagesView.setAdapter(existingImagesAdapter);
            reviewImagesView.setNestedScrollingEnabled(false);
            LinearLayoutManager existingLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            reviewImagesView.setLayoutManager(existingLayoutManager);
            existingImageCount = review.getItems().size();
            totalImageCount += existingImageCount;
        }
        // With four or more existing images there is no room left, so the add control is hidden
        // from the start.
        if (totalImageCount >= 4) {
            addPhotoLayout.setVisibility(View.GONE);
        }

        // Since isGoodToPost stays false, only the length decides the message. A normalised text
        // of 100 characters shows "remaining: 40", and 140 or more shows "Good to post!".
        TextWatcher textWatcher = new TextWatcher() {
            String text;
            boolean isGoodToPost = false;
            int minLength = 140;
            int remaining;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // remove leading and ending separators, and multiple separators to one.
                text = s.toString().trim().replaceAll(" +", " ");
                // The counter first appears on the user's first edit.
                if (countText.getVisibility() == View.GONE) {
                    countText.setVisibility(View.VISIBLE);
                }
                if ((!isGoodToPost && text.length() < minLength)) {
                    remaining = minLength - text.length();
                    countText.setText("Minimum characters remaining: " + remaining);
                    countText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                } else {
                    countText.setText("Good to post!");
                    countText.setTextColor(context.getResources().getColor(R.color.green_pressed));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Attached only after the prefill above, so the prefill itself triggers no update.
        reviewEditText.addTextChangedListener(textWatcher);
        crossButton = (ImageButton) dialog.findViewById(R.id.buttonCross);
        dialog.show();
        addPhotoLayout = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutAddPhoto);
        dialog.show();

        // set listeners for the post click
        setListeners();
        // Listeners are registered after the views exist. The API callbacks fire only after a
        // post.
        setUpApiCallbacks();
    }

    /**
     * The counts drop right away, without waiting for the server's answer. For example, with four
     * existing images, removing one leaves 3, shows the add control again and lets the picker take
     * one more.
     */
    public void removeImage(String imageId){
        reviewApi.deleteReviewImage(review.getType(), imageId);
        existingImageCount--;
        totalImageCount--;
        if (totalImageCount < 4 && addPhotoLayout.getVisibility() == View.GONE) {
            addPhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The total is recomputed from existing images plus every picked URI rather than incremented.
     * For example, 2 existing plus 1 earlier pick plus 1 new gives 4, which hides the add control.
     */
    public void addImages(ArrayList<Uri> uris) {
        selectedImageUris.addAll(uris);
        totalImageCount = existingImageCount + selectedImageUris.size();
        imageAdapter.notifyDataSetChanged();
        if (totalImageCount >= 4) {
            addPhotoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs show to have looked up the views first.
     */
    public void setListeners(){
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, nothing is validated or sent; only the helper's toast
                // shows.
                if (connectionChecker.isConnected()) {
                    //removing the leading and trailing spaces and replacing multiple spaces between words with one
                    String reviewTitle = reviewEditText.getEditableText().toString().trim().replaceAll(" +", " ");
                    // The same normalisation as the live counter, so both agree. For example, "a
                    // b" counts as 3 characters.
                    if (reviewTitle.length() < 140) {
                        Toast.makeText(context, "Please write a review of at least 140 characters ", Toast.LENGTH_LONG).show();
                    } else if (reviewTitle.length() > 4500) {
                        Toast.makeText(context, "Please write a smaller review, less than 4500 characters ", Toast.LENGTH_LONG).show();
                    } else {
                        // URIs are turned into files only now, after validation has passed.
                        resolveImageFiles();
                        reviewApi.updateReview(review.getType(), reviewTitle, selectedImageFiles);
                        progressBar.setVisibility(View.VISIBLE);
                        // Disabling stops a second submit while the request runs. Every update
                        // callback closes the dialog, and the next show builds a fresh button.
                        postButton.setEnabled(false);
                    }
                } else {
                    connectionChecker.showToast(Toast.LENGTH_LONG);
                }
            }
        });
        addPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable customBack = ContextCompat.getDrawable(context, R.drawable.ic_custom_back2);
                // The back arrow is tinted to match the picker's title colour.
                customBack.setColorFilter(ContextCompat.getColor(context, R.color.textColorPrimaryTitle), PorterDuff.Mode.SRC_ATOP);

                // The picker's maximum is the number of free slots. For example, a total of 1
                // allows 3 more images, and at least one must be chosen.
                com.sangcomz.fishbun.FishBun.with(activity)
                        .setImageAdapter(new com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter())
                        .setMaxCount(4 - totalImageCount)
                        .setMinCount(1)
                        .setActionBarColor(Color.parseColor("#dfe2e7"), Color.parseColor("#c0c6d2"), false)
                        .setActionBarTitleColor(Color.parseColor("#46535e"))
                        .setOkButtonDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick))
                        .setHomeAsUpIndicatorDrawable(customBack)
                        .startAlbum();
            }
        });
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way skips the host refresh and only clears local state.
                dialog.dismiss();
                reset();
            }
        });
    }

    /**
     * Only the total is lowered. The URI list is left as it is, so a later addImages recomputes
     * the total from the full list.
     */
    public void onImageDeselected(){
        totalImageCount--;
        if (totalImageCount < 4 && addPhotoLayout.getVisibility() == View.GONE) {
            addPhotoLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Encourage your hosting activity/fragment to implement this interface so you can
     * send a refresh call once your task is complete.
     */
    public interface AdapterCallback {
        /**
         * Called after a review-update error and in the image-delete onError branch, so the host
         * can reload its data.
         */
        void refresh();
    }
}
