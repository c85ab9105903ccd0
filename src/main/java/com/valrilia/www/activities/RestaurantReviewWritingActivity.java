/*
 * Collects a restaurant review made of four category ratings with a live average, free text, and
 * up to four photos, then sends it through OutletApi2. onCreate wires things in order: initViews
 * builds the views, the submitter and the four-slot photo list shared with ReviewImageAdapter;
 * then the toolbar, text watcher, click listeners and rating listeners are attached. The scores
 * sit in one-element arrays that the rating listeners write and both the average and the Post
 * handler read. Picked images fill null slots in photoUris, refreshPhotoCount turns the filled
 * slots into Files for upload, and the submitter callbacks either end the progress state or close
 * the screen.
 */
package com.valrilia.www.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.ReviewImageAdapter;
import com.valrilia.www.api2.OutletApi2;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.sangcomz.fishbun.FishBun;

import java.io.File;
import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RestaurantReviewWritingActivity extends AppCompatActivity implements ReviewImageAdapter.RemovalCallback {
    private MaterialRatingBar foodRating;
    private MaterialRatingBar environmentRating;
    private MaterialRatingBar serviceRating;
    private MaterialRatingBar priceRating;
    private MaterialRatingBar avgRating;
    private TextView foodRatingText;
    private TextView environmentRatingText;
    private TextView serviceRatingText;
    private TextView priceRatingText;
    private TextView avgRatingText;
    private TextView postReviewButton;
    private RelativeLayout addPhotoLayout;
    private EditText reviewEditText;
    private ImageView addPhotoImage;
    private TextView remainingPhotosText;
	private OutletApi2 reviewSubmitter;
	private Toolbar toolbar;
	private ProgressBar submitProgress;
	/**
	 * Index 0 of each array holds that category's current whole-number score; 0 means the bar was
	 * never touched, because the listeners never store anything below 1.
	 */
	private int[] foodScore={0}, environmentScore={0}, serviceScore={0}, priceScore={0};
	/**
	 * Mean of the four stored scores, recomputed by updateAverage after every rating change.
	 */
	private float avgScore=0;
	private String restaurantId="";
	private ConnectionHelper networkChecker;
	private RecyclerView reviewImagesRecycler;
	private ReviewImageAdapter photoAdapter;
	/**
	 * remainingPhotoSlots is kept at 4 minus the photos held and caps the next FishBun selection;
	 * photoCount is only handed to the adapter's constructor.
	 */
	private int remainingPhotoSlots=4, photoCount=0;
	/**
	 * Files built from the filled photo slots, in slot order; this is the list submitReview
	 * uploads.
	 */
	private ArrayList<File> photoFiles;
	ArrayList<Uri> pickedUris, photoUris;

	private void initViews(){
		foodRating=(MaterialRatingBar) findViewById(R.id.materialRatingBarFood);
		environmentRating=(MaterialRatingBar) findViewById(R.id.materialRatingBarEnvironment);
		serviceRating=(MaterialRatingBar) findViewById(R.id.materialRatingBarService);
		priceRating=(MaterialRatingBar) findViewById(R.id.materialRatingBarPrice);
		avgRating=(MaterialRatingBar) findViewById(R.id.materialRatingBarAvg);

		foodRatingText=(TextView) findViewById(R.id.textViewRatingFood);
		environmentRatingText=(TextView) findViewById(R.id.textViewRatingEnvironment);
		serviceRatingText=(TextView) findViewById(R.id.textViewRatingService);
		priceRatingText=(TextView) findViewById(R.id.textViewRatingPrice);
		avgRatingText=(TextView) findViewById(R.id.textViewAvgRating);
		postReviewButton=(TextView) findViewById(R.id.textViewPostReview);
		addPhotoLayout=(RelativeLayout) findViewById(R.id.relativeLayoutAddPhoto);
		reviewEditText=(EditText) findViewById(R.id.edittext_WriteReview);
		addPhotoImage=(ImageView) findViewById(R.id.imageViewAddPhoto);
		remainingPhotosText= (TextView) findViewById(R.id.textViewRemainingPhotos);
		submitProgress=(ProgressBar) findViewById(R.id.progressBarSubmit);

		avgRating.setClickable(false);

		reviewImagesRecycler=(RecyclerView) findViewById(R.id.recyclerViewReviewImages);
		reviewSubmitter=new OutletApi2(this);
		// getStringExtra gives null when the launching intent carries no "restaurant_id".
		restaurantId=getIntent().getStringExtra("restaurant_id");

		networkChecker=new ConnectionHelper(this);

		photoUris=new ArrayList<>();
		pickedUris=new ArrayList<>();

		// Four empty photo slots
		for (int i=0;i<4;i++){
			photoUris.add(null);
		}

		photoFiles=new ArrayList<>();

		// The adapter is given this same list, so slot changes made here appear after
		// photoAdapter.notifyDataSetChanged().
		photoAdapter=new ReviewImageAdapter(this, photoUris, photoCount);
		reviewImagesRecycler.setAdapter(photoAdapter);
		reviewImagesRecycler.setNestedScrollingEnabled(false);
		LinearLayoutManager horizontalLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL ,false);
		reviewImagesRecycler.setLayoutManager(horizontalLayoutManager);
	}

  private void updateAverage(int food, int environment, int service, int price){
    // Unrated categories count as 0, so they pull the mean down: scores 4, 3, 5 and 0 give 12 / 4f
    // = 3.0, shown as "3.0".
    avgScore=(food+environment+service+price)/4f;
    avgRating.setRating(avgScore);
    avgRating.setRating(avgScore);
    String rating=String.format("%.1f", avgScore);
    avgRatingText.setText(rating);
  }

  // Puts the image into the first empty slot.
  private void addPhoto(Uri uri){
  	for (int i=0;i<4;i++){
  	  if (photoUris.get(i)==null){
  	  	// Removing and then inserting at the same index keeps the list at exactly four entries.
  	  	// When no slot is null the uri is dropped, and FishBun's max count, set from
  	  	// remainingPhotoSlots, limits a selection to the free slots.
  	  	photoUris.remove(i);
  	  	photoUris.add(i,uri);
  	  	break;
		}
	}
  }

	private void setupToolbar(){
		toolbar=(Toolbar) findViewById(R.id.toolbarRestaurantReviewWriting);

		setSupportActionBar(toolbar);

		// setSupportActionBar just installed the toolbar, so the action bar returned here belongs
		// to it.
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

  private void setupClickListeners() {
    postReviewButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
				if (networkChecker.isConnected()){
					// Trims the ends and collapses runs of spaces into one, so padding cannot
					// reach the minimum; tabs and newlines are left as they are.
					String review=reviewEditText.getEditableText().toString().trim().replaceAll(" +", " ");

					// The bounds are inclusive: 140 to 4500 normalized characters pass, while 139
					// or 4501 only show a toast and send nothing.
					if (review.length()<140){
						// Alert user to write a longer review.
						Toast.makeText(RestaurantReviewWritingActivity.this, "Please write a review of at least 140 characters ", Toast
								.LENGTH_LONG).show();
					}
					else if (review.length()>4500){
						// Alert user to write a shorter review.
						Toast.makeText(RestaurantReviewWritingActivity.this, "Please write a smaller review, less than 4500 characters ", Toast
								.LENGTH_LONG).show();
					}
					else {
						// The separate rating call goes out only when all four categories are set,
						// while submitReview below is sent either way, with 0 for any category
						// left unrated.
						if (foodScore[0]>0 && environmentScore[0]>0 && serviceScore[0]>0 && priceScore[0]>0){
							reviewSubmitter.rateOutlet(restaurantId, foodScore[0], environmentScore[0], serviceScore[0], priceScore[0]);
						}
            reviewSubmitter.submitReview(restaurantId, review, foodScore[0], environmentScore[0], serviceScore[0], priceScore[0], photoFiles);
						// Post stays disabled until a review callback either re-enables it or
						// closes the screen, so it cannot be pressed again while a submit is
						// pending.
						submitProgress.setVisibility(View.VISIBLE);
						postReviewButton.setEnabled(false);
					}
				}
				else {
					networkChecker.showToast(Toast.LENGTH_LONG);
				}
      }
    });

    addPhotoLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Drawable customBackArrow= ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_custom_back2);
				customBackArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R
						.color.textColorPrimaryTitle), PorterDuff.Mode.SRC_ATOP);

				// The picker returns its result to onActivityResult;
				// setMaxCount(remainingPhotoSlots) means with two photos held at most two more can
				// be chosen.
				FishBun.with(RestaurantReviewWritingActivity.this)
						.setImageAdapter(new com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter())
						.setMaxCount(remainingPhotoSlots)
						.setMinCount(1)
						.setActionBarColor(Color.parseColor("#dfe2e7"), Color.parseColor("#c0c6d2"), false)
						.setActionBarTitleColor(Color.parseColor("#46535e"))
						.setOkButtonDrawable(ContextCompat.getDrawable(getApplicationContext(), R
								.drawable.ic_tick))
						.setHomeAsUpIndicatorDrawable(customBackArrow)
						.startAlbum();
      }
    });
  }

	private void setupReviewTextWatcher(){
		final TextView countView= (TextView) findViewById(R.id.textViewCount);
		TextWatcher watcher = new TextWatcher() {
			private String text;
			private int remaining;
			private boolean posted=false;
			private int minimumLength=140;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Uses the same normalization as the Post handler, so the counter and the submit
				// check agree on length.
				text=s.toString().trim().replaceAll(" +", " ");
				if (!posted && text.length()<minimumLength){
					// With 100 normalized characters this shows "Minimum characters remaining:
					// 40"; at 140 or more the text switches to "Good to post!".
					remaining=minimumLength-text.length();
					countView.setText("Minimum characters remaining: " + remaining);
					countView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
				}
				else {
					countView.setText("Good to post!");
					countView.setTextColor(getResources().getColor(R.color.green_pressed));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		reviewEditText.addTextChangedListener(watcher);
	}

  private void setupRatingListeners(){
    foodRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // A value below 1, such as a cleared bar at 0, is forced back to 1, so a touched category
        // is never stored as unrated.
        if (rating<1){
          ratingBar.setRating(1f);
          foodRatingText.setText("1 / 5");
          foodScore[0]=1;
        }
        else {
          foodRatingText.setText(String.valueOf(rating)+" / 5");
          // The cast drops any fraction: a rating of 3.5 is stored as 3 while the label reads "3.5
          // / 5".
          foodScore[0]=(int)rating;
        }
        updateAverage(foodScore[0], environmentScore[0], serviceScore[0], priceScore[0]);
      }
    });

    environmentRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (rating<1){
          ratingBar.setRating(1f);
          environmentRatingText.setText("1 / 5");
          environmentScore[0]=1;
        }
        else {
          environmentRatingText.setText(String.valueOf(rating)+" / 5");
          environmentScore[0]=(int)rating;
        }
        updateAverage(foodScore[0], environmentScore[0], serviceScore[0], priceScore[0]);
      }
    });

    serviceRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (rating<1){
          ratingBar.setRating(1f);
          serviceRatingText.setText("1 / 5");
          serviceScore[0]=1;
        }
        else {
          serviceRatingText.setText(String.valueOf(rating)+" / 5");
          serviceScore[0]=(int)rating;
        }
        updateAverage(foodScore[0], environmentScore[0], serviceScore[0], priceScore[0]);
      }
    });

    priceRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (rating<1){
          ratingBar.setRating(1f);
          priceRatingText.setText("1 / 5");
          priceScore[0]=1;
        }
        else {
          priceRatingText.setText(String.valueOf(rating)+" / 5");
          priceScore[0]=(int)rating;
        }
        updateAverage(foodScore[0], environmentScore[0], serviceScore[0], priceScore[0]);
      }
    });

    avgRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The average bar is display-only; any change to it is answered by recomputing from the
        // four stored scores.
        updateAverage(foodScore[0], environmentScore[0], serviceScore[0], priceScore[0]);
			}
		});

		// Only success and failure show a message here; onError of the separate rating call is
		// ignored.
		reviewSubmitter.setRateListener(new ActionCallback() {
			@Override
			public void onError(String message) {}

			@Override
			public void onSuccess(String message) {
				Toast.makeText(RestaurantReviewWritingActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(RestaurantReviewWritingActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});

		reviewSubmitter.setReviewListener(new ActionCallback() {
			@Override
			public void onError(String message) {
				// onError is the posted review: it closes the screen. A refusal (onSuccess) or a
				// failure shows the message and gives the Post button back.
				submitProgress.setVisibility(View.GONE);
        finish();
				Toast.makeText(RestaurantReviewWritingActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String message) {
				submitProgress.setVisibility(View.GONE);
				postReviewButton.setEnabled(true);
				Toast.makeText(RestaurantReviewWritingActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String message) {
				submitProgress.setVisibility(View.GONE);
				postReviewButton.setEnabled(true);
				Toast.makeText(RestaurantReviewWritingActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
  }

  private void refreshPhotoCount(){
  	// Rebuilt from scratch each time, so photoFiles matches the non-null slots of photoUris in
  	// slot order.
  	photoFiles.clear();
  	for (int i=0;i<photoUris.size();i++){
  	  if (photoUris.get(i)!=null){
  	  	String path=getRealPathFromUri(photoUris.get(i), this);
  	  	File photo=new File(path);
  	  	photoFiles.add(photo);
		}
	}

  	// Three filled slots give 4 - 3 = 1 and the text "Up to 1 photo"; two give "Up to 2 photos".
  	remainingPhotoSlots=4-photoFiles.size();
  	// At zero the add control and the counter are hidden; the text below is still set, to "Up to 0
  	// photos", while hidden.
  	if (remainingPhotoSlots==0){
  	  addPhotoLayout.setVisibility(View.GONE);
  	  remainingPhotosText.setVisibility(View.GONE);
		}
  	if (remainingPhotoSlots==1){
  	  remainingPhotosText.setText("Up to " + remainingPhotoSlots + " photo");
		}
  	else {
  	  remainingPhotosText.setText("Up to " + remainingPhotoSlots + " photos");
		}
	}

	public String getRealPathFromUri(Uri contentUri, Activity activity) {
		String result = null;
		// Asks the MediaStore for the file-path column of the image behind the content uri.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(contentUri,
				projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				result = cursor.getString(column_index);
			}
		}
		// Null when the query returns no cursor or no rows; only the first row is read.
		return result;
	}

	@Override
	public void onImageRemoved(int photoCount, int index) {
		// The adapter reports the photo count after removal, and the slot counter is recomputed
		// from it instead of from photoFiles.
		remainingPhotoSlots=4-photoCount;
		photoFiles.remove(index);
		// Once a slot is free again, the add control and counter hidden by refreshPhotoCount are
		// shown again.
		if (remainingPhotoSlots>0){
		  if (addPhotoLayout.getVisibility()!=View.VISIBLE){
        addPhotoLayout.setVisibility(View.VISIBLE);
			}
		  if (remainingPhotosText.getVisibility()!=View.VISIBLE){
        remainingPhotosText.setVisibility(View.VISIBLE);
		  }
		}
		if (remainingPhotoSlots==1){
		  remainingPhotosText.setText("Up to " + remainingPhotoSlots + " photo");
		}
		else {
      remainingPhotosText.setText("Up to " + remainingPhotoSlots + " photos");
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the Calligraphy library's wrapper, so views inflated by this
		// activity go through it.
		super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onActivityResult(int requestCode,  int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Result of the image picker
			case 27:
				if (resultCode == RESULT_OK) {
					// The picker returns the chosen images as a list of Uris under the
					// "intent_path" extra.
					ArrayList<Uri> selectedUris = data.getParcelableArrayListExtra("intent_path");
					for (int i=0;i<selectedUris.size();i++){
						addPhoto(selectedUris.get(i));
					}
					// Slots are filled first, then files and counters are rebuilt from them, so
					// the counters reflect the new photos.
					refreshPhotoCount();
					photoUris.addAll(pickedUris);
					// The adapter holds this same list, so this redraw shows the newly filled
					// slots.
					photoAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_restaurant_review_writing);
    // setupToolbar later installs a different toolbar as the action bar, and that one is the one
    // left in effect.
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    // initViews must run first, because every later setup step uses the views and the submitter it
    // creates.
    initViews();
		setupToolbar();
    setupReviewTextWatcher();
    setupClickListeners();
    setupRatingListeners();
  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
			// The up arrow enabled in setupToolbar arrives as android.R.id.home and simply closes
			// the screen.
			case android.R.id.home:
				finish();
				returnValue = true;
				break;
			default:
				returnValue=super.onOptionsItemSelected(item);
		}

		return returnValue;
	}
}
