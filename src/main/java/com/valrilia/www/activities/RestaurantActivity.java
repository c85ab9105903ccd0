/*
 * Shows one restaurant's detail screen and runs its actions: liking, rating, reviewing, check-in,
 * sharing, dialing, map, menu, sibling outlets and a two-step table booking. onCreate wires views,
 * services and listeners, reads the restaurant id from a deep link or an extra, then asks
 * OutletApi2 for the outlet. The load callback stores the Venue in restaurantData and requests
 * posts, and the posts callback fills scoops and calls populateViews on every outcome. Click
 * handlers read restaurantData, restaurantId and scoops when tapped, so they show loaded data only
 * after that chain has run. Booking goes seat availability, then date, meal and party size, then
 * contact details and placeBooking.
 */
package com.valrilia.www.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.valrilia.R;
import com.valrilia.www.adapters.CheckInOfferAdapter;
import com.valrilia.www.adapters.NewsRecyclerAdapter;
import com.valrilia.www.api2.BookingApi;
import com.valrilia.www.api2.OutletApi2;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.callbacks.ItemCallback;
import com.valrilia.www.models.Offer;
import com.valrilia.www.models.OutletForm;
import com.valrilia.www.models.Place;
import com.valrilia.www.models.SiblingOutlet;
import com.valrilia.www.models.Venue;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.RatingViewHelper;
import com.valrilia.www.helpers.UserPreferences;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Implements AppBarLayout.OnOffsetChangedListener so onOffsetChanged can recolour the up arrow and
 * hide header texts while the app bar collapses. The listener is attached in onResume and detached
 * in onStop.
 */
public class RestaurantActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Written by the keyboard-visibility listener registered in onResume: true while the soft
     * keyboard is hidden, false while it shows.
     */
    private Boolean keyboardHidden = true;
    /**
     * Handle returned by the keyboard-visibility registration in onResume. onStop calls unregister
     * on it, so the two lifecycle methods must stay paired.
     */
    private Unregistrar keyboardWatcher;

    // Member variables
    private String restaurantId;
    /**
     * Starts as an empty Venue from bindViews and is replaced by the loaded outlet in the outlet
     * callback. Handlers read whatever it holds at tap time, not when they are attached.
     */
    private Venue restaurantData;
    /**
     * Overwritten by each seat-availability response just before the table dialog opens.
     */
    private OutletForm restaurantDetails;
    /**
     * Sibling outlets copied from the loaded Venue. populateViews and setupOutletsMenu turn them
     * into a chooser under the location text.
     */
    private List<SiblingOutlet> outlets;
    /**
     * Posts for this outlet, replaced by the scoop callback. They feed both the scoop list and the
     * extras sent to the offers screen.
     */
    private List<Place> scoops;
    private List<Place> photos;
    /**
     * True when the screen was opened by an ACTION_VIEW link. onBackPressed then also starts
     * SplashActivity after leaving.
     */
    private boolean fromDeepLink;
    /**
     * Guard on the like control, so at most one like or unlike flow runs at a time.
     */
    private boolean likeInProgress;

    // Services, Animator, Analytics
    private OutletApi2 restaurantService;
    /**
     * Serves both the seat-availability lookup behind the Book button and the final placeBooking
     * call.
     */
    private BookingApi bookingService;
    private UserPreferences userPrefs;
    private ConnectionHelper connectionHelper;
    /**
     * Burst animation attached to this window in bindViews and played on the like icon when
     * liking.
     */
    private xyz.hanks.library.SmallBang likeAnimator;
    private com.facebook.appevents.AppEventsLogger analytics;

    // Views
    private ProgressBar progressBar;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private NestedScrollView scrollView;
    private ImageView headerImage;
    private ImageView likeIcon;
    private TextView likeLabel;
    private TextView titleText;
    private TextView locationText;
    private TextView typeText;
    private TextView specialtyText;
    private TextView addressText;
    private TextView wifiText;
    private TextView cardsText;
    private TextView acText;
    private TextView reservationsText;
    private TextView smokingText;
    private CardView hoursCard;
    private TextView[] dayTitles;
    private TextView[] dayHours;
    private LinearLayout likeLayout;
    private LinearLayout callLayout;
    private LinearLayout addReviewLayout;
    private TextView mapText;
    private TextView menuText;
    private TextView reviewText;
    private TextView offerText;
    private TextView suggestEditText;
    private RelativeLayout directionLayout;
    private RelativeLayout offerLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout reviewLayout;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton rateFab;
    private FloatingActionButton shareFab;
    private FloatingActionButton checkinFab;
    private Button bookButton;
    private AppCompatTextView ratingText;
    private TextView costText;
    private LinearLayout locationLayout;
    private Dialog dialog;

    // Checke-in offer
    private CardView offersCard;
    private RecyclerView offersRecycler;
    private RecyclerView scoopRecycler;
    private CheckInOfferAdapter offersAdapter;
    private NewsRecyclerAdapter scoopAdapter;
    /**
     * Shared by the offer and scoop list setup. Each branch of populateViews creates a fresh
     * manager before assigning it, so the two recyclers never share one instance.
     */
    private LinearLayoutManager layoutManager;
    private ViewGroup containerView;
    /**
     * Only populateViews sets this, and only to true, when an offer carries the deal flag it
     * checks.
     */
    private boolean hasSpecialOffer = false;

    // Rating View
    private RatingViewHelper ratingViewHelper;

    // Est. price range
    private TextView taka1Text, taka2Text, takaRange1Text, takaRange2Text;
    private LinearLayout priceRangeLayout;

    // OPEN / CLOSED Label
    private TextView isOpenText;

    /**
     * Second booking step. It shows a contact form for the chosen date, meal and party size,
     * prefilled from UserPreferences, and calls placeBooking on proceed. An empty mealName shows
     * nothing. showBookTableDialog calls this only after checking the date shape, the meal and a
     * non-empty count. totalPeople must be digits for Integer.valueOf.
     */
    private void showBookingDialog(final String date, String mealName, final String totalPeople){
        if (!mealName.equals("")){
            // Touching outside does not close the form, so it closes only through the cross button
            // or a valid proceed.
            final Dialog bookingDialog = new Dialog(this);
            bookingDialog.setCanceledOnTouchOutside(false);
            bookingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bookingDialog.setContentView(R.layout.dialog_book_bkash);

            // Copies the dialog window's current attributes, then sets full screen width and
            // content height, so the form spans the width without growing taller than its content.
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(bookingDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            bookingDialog.getWindow().setAttributes(layoutParams);

            final TextView resNameText = (TextView) bookingDialog.findViewById(R.id.textViewBookingResName);
            final TextView dateText = (TextView) bookingDialog.findViewById(R.id.textViewBookingDate);
            final TextView mealText = (TextView) bookingDialog.findViewById(R.id.textViewBookingMealName);
            final TextView peopleText = (TextView) bookingDialog.findViewById(R.id.textViewBookingTotalPeople);
            final TextView proceedText = (TextView) bookingDialog.findViewById(R.id.textViewProceed);
            final EditText emailEdit = (EditText) bookingDialog.findViewById(R.id.editTextBkashEmail);
            final EditText phoneEdit = (EditText) bookingDialog.findViewById(R.id.editTextBkashPhone);

            final ImageButton crossButton = (ImageButton) bookingDialog.findViewById(R.id.buttonCross);

            resNameText.setText(restaurantData.getName());
            dateText.setText(date);
            mealText.setText(mealName);
            peopleText.setText(totalPeople);

            // The stored email and mobile number are editable defaults; whatever the fields hold
            // at proceed time is what gets sent.
            UserPreferences prefs = new UserPreferences(this);
            emailEdit.setText(prefs.getEmail());
            phoneEdit.setText(prefs.getMobileNo());

            crossButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookingDialog.dismiss();
                }
            });

            proceedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Email is checked before phone, so if both are empty only the email message
                    // appears and nothing is sent.
                    if (emailEdit.getText().toString().equals("")){
                        Toast.makeText(RestaurantActivity.this, "Please enter a email to confirm your booking", Toast.LENGTH_SHORT).show();
                    }
                    else if (phoneEdit.getText().toString().equals("")){
                        Toast.makeText(RestaurantActivity.this, "Please enter a contact number to confirm your booking", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // The form closes before the request. After an error toast the user starts
                        // again from the Book button.
                        bookingDialog.dismiss();

                        // Local progress dialog that hides the activity's dialog field inside this
                        // handler. Both booking outcomes dismiss it first.
                        final ProgressDialog dialog= new ProgressDialog(RestaurantActivity.this);
                        dialog.setMessage("Processing...");
                        dialog.show();

                        // The booking key is the last "/" segment of getPageUrl(): "x/y/abc"
                        // sends "abc".
                        String[] tokens = restaurantData.getPageUrl().split("/");
                        String suffix = tokens[tokens.length-1];

                        // Sends the page-url key, the party size as an int, the yyyy-MM-dd date,
                        // the lower-cased meal and the contact fields as typed. Example:
                        // totalPeople "4" is sent as 4. The listener reports a server message on
                        // either outcome.
                        bookingService.placeBooking(suffix, Integer.valueOf(totalPeople), date, mealName, emailEdit.getText().toString(), phoneEdit.getText().toString(), new BookingApi.BookingListener() {
                            @Override
                            public void onSuccess(String message) {
                                dialog.dismiss();

                                // On success the server's message appears in a confirmation dialog
                                // whose Ok button only closes it.
                                new android.support.v7.app.AlertDialog.Builder(RestaurantActivity.this)
                                        .setTitle("Booking placed!")
                                        .setMessage(message)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        }).show();

                            }

                            @Override
                            public void onError(String message) {
                                dialog.dismiss();
                                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            });

            // Keeps the soft keyboard closed when the form first appears, even though it opens
            // with editable fields.
            bookingDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            bookingDialog.show();
        }
    }









    /*  ****************************************************************************************
    *   Initial setup
    *   - setupTransition
    *   - setupToolbar
    *   - bindViews
    *   - setupClickListeners
    *   - registerCallbacks
    * **************************************************************************************** */

    private void setupTransition() {
        // Slide enter and return transitions exist only from API 21. The status bar background is
        // excluded so it stays in place while the content slides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
            getWindow().setReturnTransition(slide);
        }
    }

    /**
     * Sets up the collapsing toolbar. The expanded title is transparent, so the name that
     * populateViews sets shows only in the collapsed bar. The scrims use the primary colours.
     */
    private void setupToolbar() {
        ViewCompat.setTransitionName(findViewById(R.id.app_bar_layout), "");
        supportPostponeEnterTransition();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("");
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimaryDark));

        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.textColorPrimaryTitle));

    }

    /**
     * Creates services, helpers and empty data holders, and looks up every view field. The toolbar
     * setup, click handlers, callbacks and readIntent all use these fields, so onCreate runs this
     * right after setContentView.
     */
    private void bindViews() {

        restaurantService = new OutletApi2(this);
        bookingService = new BookingApi(this);
        userPrefs = new UserPreferences(this);
        connectionHelper = new ConnectionHelper(this);
        // Empty placeholders give handlers and populateViews non-null holders before any data
        // arrives.
        restaurantData = new Venue();
        outlets = new ArrayList<>();
        scoops = new ArrayList<>();
        photos = new ArrayList<>();

        ratingViewHelper = new RatingViewHelper(this);

        // readIntent replaces this with the id from a link or an extra. If it is still empty
        // there, the activity finishes.
        restaurantId = "";
        fromDeepLink = false;
        likeInProgress = false;

        progressBar = (ProgressBar) findViewById(R.id.progressBarLoadingRestaurant);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        headerImage = (ImageView) findViewById(R.id.image);
        likeIcon = (ImageView) findViewById(R.id.imageViewRestaurantLike);
        likeLabel = (TextView) findViewById(R.id.textViewRestaurantLike);
        titleText = (TextView) findViewById(R.id.textViewTitle);
        locationText = (TextView) findViewById(R.id.textViewLocation);
        typeText = (TextView) findViewById(R.id.textViewType);
        specialtyText = (TextView) findViewById(R.id.textViewSpecialty);
        addressText = (TextView) findViewById(R.id.textViewAddress);
        wifiText = (TextView) findViewById(R.id.textViewWifi);
        cardsText = (TextView) findViewById(R.id.textViewCards);
        acText = (TextView) findViewById(R.id.textViewAc);
        reservationsText = (TextView) findViewById(R.id.textViewReservations);
        smokingText = (TextView) findViewById(R.id.textViewSmoking);
        hoursCard = (CardView) findViewById(R.id.cardViewHours);
        // Both day arrays are ordered Sunday to Saturday. highlightToday and the opening hours
        // from getOpeningHours() index them the same way, so the order must not change.
        dayTitles = new TextView[7];
        dayTitles[0] = (TextView) findViewById(R.id.textViewTitleSun);
        dayTitles[1] = (TextView) findViewById(R.id.textViewTitleMon);
        dayTitles[2] = (TextView) findViewById(R.id.textViewTitleTue);
        dayTitles[3] = (TextView) findViewById(R.id.textViewTitleWed);
        dayTitles[4] = (TextView) findViewById(R.id.textViewTitleThu);
        dayTitles[5] = (TextView) findViewById(R.id.textViewTitleFri);
        dayTitles[6] = (TextView) findViewById(R.id.textViewTitleSat);
        dayHours = new TextView[7];
        dayHours[0] = (TextView) findViewById(R.id.textViewSun);
        dayHours[1] = (TextView) findViewById(R.id.textViewMon);
        dayHours[2] = (TextView) findViewById(R.id.textViewTues);
        dayHours[3] = (TextView) findViewById(R.id.textViewWed);
        dayHours[4] = (TextView) findViewById(R.id.textViewThu);
        dayHours[5] = (TextView) findViewById(R.id.textViewFri);
        dayHours[6] = (TextView) findViewById(R.id.textViewSat);
        likeLayout = (LinearLayout) findViewById(R.id.linearLayoutLike);
        callLayout = (LinearLayout) findViewById(R.id.linearLayoutCall);
        addReviewLayout = (LinearLayout) findViewById(R.id.linearLayoutAddReview);
        mapText = (TextView) findViewById(R.id.textViewMap);
        menuText = (TextView) findViewById(R.id.textViewMenu);
        reviewText = (TextView) findViewById(R.id.textViewReview);
        offerText = (TextView) findViewById(R.id.textViewOffer);
        suggestEditText = (TextView) findViewById(R.id.textViewSuggestAnEdit);

        directionLayout = (RelativeLayout) findViewById(R.id.relativeLayoutDirection);
        offerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutOffer);
        menuLayout = (RelativeLayout) findViewById(R.id.relativeLayoutMenu);
        reviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutReview);
        fabMenu = (FloatingActionMenu) findViewById(R.id.fabMenu);
        rateFab = (FloatingActionButton) findViewById(R.id.fabRate);
        shareFab = (FloatingActionButton) findViewById(R.id.fabShare);
         checkinFab = (FloatingActionButton) findViewById(R.id.fabCheckin);
        bookButton = (Button) findViewById(R.id.buttonBookTable);
        ratingText = (AppCompatTextView) findViewById(R.id.textViewRating);
        costText = (TextView) findViewById(R.id.textViewCost);
        locationLayout = (LinearLayout) findViewById(R.id.linearLayoutLocation);

        dialog = new Dialog(this);

        // Close the floating action menu when user taps outside
        fabMenu.setClosedOnTouchOutside(true);

        // Setup image like icon
        likeAnimator = xyz.hanks.library.SmallBang.attach2Window(this);
        // The like burst uses two particle colours: the primary text colour and the primary
        // colour.
        int[] colors = new int[] {
                ContextCompat.getColor(this, R.color.textColorPrimary),
                ContextCompat.getColor(this, R.color.colorPrimary)
        };

        likeAnimator.setColors(colors);

        // Setup analytics
        analytics = com.facebook.appevents.AppEventsLogger.newLogger(this);

        // Checkin offer
        offersCard = (CardView) findViewById(R.id.cardViewOffers);
        offersRecycler = (RecyclerView) findViewById(R.id.recyclerViewOffers);
        scoopRecycler = (RecyclerView) findViewById(R.id.recyclerViewScoop);

        containerView = (ViewGroup) findViewById(R.id.linearLayoutContainer);

        // Both lists sit inside the NestedScrollView. Turning off their own nested scrolling lets
        // the page scroll them as part of its content.
        scoopRecycler.setNestedScrollingEnabled(false);
        offersRecycler.setNestedScrollingEnabled(false);

        // Est Price range
        taka1Text = (TextView) findViewById(R.id.textViewTaka1);
        takaRange1Text = (TextView) findViewById(R.id.textViewTakaRange1);
        taka2Text = (TextView) findViewById(R.id.textViewTaka2);
        takaRange2Text = (TextView) findViewById(R.id.textViewTakaRange2);
        priceRangeLayout = (LinearLayout) findViewById(R.id.linearLayoutEstPriceRange);

        // isOpen Label
        isOpenText = (TextView) findViewById(R.id.textViewIsOpen);

    }

    /**
     * Attaches every tap handler. Handlers read restaurantData, restaurantId and scoops when
     * tapped, so they pick up data loaded later. Rating, review and check-in taps check
     * connectivity first and show the snackbar when offline.
     */
    private void setupClickListeners() {
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // likeInProgress drops taps until a like or unlike response clears it in the
                // listeners from registerCallbacks, or the unlike question sends no request.
                if (likeInProgress == false) {

                    // Set before either branch, so taps while the unlike question is open or a
                    // request is pending are dropped.
                    likeInProgress = true;

                    // isLiked() is the liked-by-current-user flag; when it is true, a tap asks
                    // to unlike instead of liking.
                    if (restaurantData.isLiked()) {
                        // Show a confirmation dialog

                        AlertDialog.Builder builder = new AlertDialog.Builder(RestaurantActivity.this);
                        builder.setMessage("Are you sure you want to unlike?")
                                .setCancelable(true)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Label and icon switch to unliked before the request
                                        // returns. The unlike callbacks then clear likeInProgress.
                                        if (connectionHelper.isConnected()) {
                                            likeLabel.setText("Like");
                                            likeIcon.setBackgroundResource(R.drawable.ic_favorite_border_valrilia_24dp);
                                            restaurantService.unlikeOutlet(restaurantId);
                                        } else {
                                            // No request is sent when offline, so the guard is
                                            // released here and the UI stays in its liked state.
                                            likeInProgress = false;
                                            connectionHelper.showSnackbar();
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Declining must release the guard, or the like control
                                        // would ignore every later tap.
                                        likeInProgress = false;
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        // Backing out of the dialog releases the guard the same
                                        // way as No.
                                        likeInProgress = false;
                                    }
                                })
                                .show();
                    } else {
                        // Run the animation / like
                        likeLabel.setText("Liked");
                        // The filled icon is set when the burst starts, so it changes together
                        // with the animation, while the label changes at once.
                        likeAnimator.bang(likeIcon, new xyz.hanks.library.SmallBangListener() {
                            @Override
                            public void onAnimationEnd() {

                            }

                            @Override
                            public void onAnimationStart() {
                                likeIcon.setBackgroundResource(R.drawable.ic_favorite_valrilia_24dp);
                            }
                        });
                        // The like callbacks registered in registerCallbacks clear likeInProgress
                        // on every outcome.
                        restaurantService.likeOutlet(restaurantId);
                    }

                }
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getPhoneNumbers() supplies the phone numbers; the tapped index picks the number to
                // dial.
                final String[] phones = restaurantData.getPhoneNumbers();

                new android.support.v7.app.AlertDialog.Builder(RestaurantActivity.this)
                        .setTitle("Contact No")
                        .setItems(phones, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position of the selected item
                                Uri number = Uri.parse("tel:" + phones[which]);
                                // ACTION_DIAL opens the dialer with the number filled in and does
                                // not place the call, so no call permission is needed. Example:
                                // picking index 1 dials phones[1].
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                startActivity(callIntent);
                            }
                        }).create().show();
            }
        });

        addReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionHelper.isConnected()) {
                    openReviewWriting();
                } else {
                    connectionHelper.showSnackbar();
                }
            }
        });

        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open Map Activity
                Intent intent = new Intent(RestaurantActivity.this, RestaurantMapActivity.class);
                // The map screen gets the name, getAddress() as location text, and the
                // coordinates.
                intent.putExtra("name", restaurantData.getName());
                intent.putExtra("location", restaurantData.getAddress());
                intent.putExtra("latitude", restaurantData.getLatitude());
                intent.putExtra("longitude", restaurantData.getLongitude());
                startActivity(intent);
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open Menu activity with menu details
                Intent intent = new Intent(RestaurantActivity.this, RestaurantMenuActivity.class);
                // getId() is sent as the restaurant id to the menu and review screens, while the
                // local screens below are given restaurantId.
                intent.putExtra("restaurant_id", restaurantData.getId());
                startActivity(intent);
            }
        });

        reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open Review activity with reviews for this place
                Intent intent = new Intent(RestaurantActivity.this, RestaurantReviewActivity.class);
                intent.putExtra("restaurant_id", restaurantData.getId());
                intent.putExtra("restaurant_name", restaurantData.getName());
                intent.putExtra("restaurant_location", restaurantData.getLocation());
                startActivity(intent);
            }
        });

        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offers screen is fed only by extras: the offers and the scoop posts, each list
                // sent only when it has entries.
                List<Offer> offers = restaurantData.getOffers();
                // Arrays are indexed by field first, then by offer. Example: with two offers,
                // offer[0] holds both titles, offer[1] both details and offer[2] both image urls,
                // each sent as one String[] extra.
                String[][] offer = new String[3][offers.size()], scoop = new String[4][scoops.size()];
                for (int i = 0; i < offers.size(); i++) {
                    offer[0][i] = offers.get(i).getTitle();
                    offer[1][i] = offers.get(i).getDetails();
                    offer[2][i] = offers.get(i).getImageUrl();
                }
                // scoop[3] is filled from getPhone(), the same field populateViews passes as the
                // scoop image url, and is sent as the scoop image-url extra.
                for (int i = 0; i < scoops.size(); i++) {
                    scoop[0][i] = scoops.get(i).getId();
                    scoop[1][i] = scoops.get(i).getTitle();
                    scoop[2][i] = scoops.get(i).getSubtitle();
                    scoop[3][i] = scoops.get(i).getPhone();
                }
                Intent intent = new Intent(RestaurantActivity.this, RestaurantOfferActivity.class);
                intent.putExtra("restaurant_id", restaurantId);
                intent.putExtra("restaurant_name", restaurantData.getName());
                if (offers.size() > 0) {
                    intent.putExtra("restaurant_offers_title", offer[0]);
                    intent.putExtra("restaurant_offers_details", offer[1]);
                    intent.putExtra("restaurant_offers_image_url", offer[2]);
                }
                if (scoops.size() > 0) {
                    intent.putExtra("scoop_id", scoop[0]);
                    intent.putExtra("restaurant_scoop_title", scoop[1]);
                    intent.putExtra("restaurant_scoop_details", scoop[2]);
                    intent.putExtra("restaurant_scoop_image_url", scoop[3]);
                }
                startActivity(intent);
            }
        });

        // Opens the same rating dialog as tapping the rating text, only when connected.
        rateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionHelper.isConnected()) {
                    showRatingDialog();
                } else {
                    connectionHelper.showSnackbar();
                }
            }
        });

        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain-text share through the system chooser, so the user picks the target app
                // each time.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The subject carries the name; the shared text is getPageUrl() as returned.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, restaurantData.getName() + " shared via Valrilia for Android");
                sendIntent.putExtra(Intent.EXTRA_TEXT, restaurantData.getPageUrl());
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        checkinFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectionHelper.isConnected()) {
                    openCheckin();
                } else {
                    connectionHelper.showSnackbar();
                }
            }
        });

        suggestEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSuggestEdit();
            }
        });

        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress shown while seat availability loads. Both outcomes dismiss it before
                // anything else happens.
                final ProgressDialog loadingDialog = new ProgressDialog(RestaurantActivity.this);
                loadingDialog.setMessage("Loading...");
                loadingDialog.show();

                // Looks up availability by restaurantId. Only onAvailable continues: it stores the
                // returned form in restaurantDetails and opens the date, meal and people dialog.
                // Errors just toast.
                bookingService.loadSeatAvailability(restaurantId, new BookingApi.SlotListener() {
                    @Override
                    public void onAvailable(OutletForm details) {
                        loadingDialog.dismiss();

                        restaurantDetails = details;

                        showBookTableDialog();
                    }

                    @Override
                    public void onError(String message) {
                        loadingDialog.dismiss();
                        Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        ratingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (connectionHelper.isConnected()) {
                    showRatingDialog();
                } else {
                    connectionHelper.showSnackbar();
                }
            }
        });

        costText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCostClicked();
            }
        });

        // Setting a listener makes the container clickable, so it takes taps on its own empty area
        // itself.
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty clicklistener
            }
        });

    }

    /**
     * Installs the OutletApi2 listeners. onCreate calls this before readIntent and fetchOutlet, so
     * the first response already has a listener. The outlet listener chains into fetchPosts, and
     * the scoop listener ends that chain in populateViews.
     */
    private void registerCallbacks() {
        restaurantService.setOutletListener(new ItemCallback() {
            @Override
            public void onLoaded(Venue place) {
                // Replaces the placeholder Venue. From here on every handler reads the loaded
                // outlet.
                restaurantData = place;

                // Send analytics data - name
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString("restaurant_name", restaurantData.getName());
                // Logs a visit event whose only parameter is the outlet name.
                analytics.logEvent("restaurant_activity_visited", analyticsBundle);

                // setupOutletsMenu uses the sibling outlets only when the list is non-empty.
                outlets = place.getSiblingOutlets();

                // populateViews runs from the posts callback, so requesting posts only here makes
                // it run after the outlet has loaded.
                restaurantService.fetchPosts(restaurantId);
            }

            @Override
            public void onError(String message) {
                // A load error only toasts. populateViews, which hides the progress bar, is not
                // reached.
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                // Failure is handled like an error: a toast and no further loading.
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Results of likeOutlet. Every outcome clears likeInProgress, releasing the guard set by
        // the like tap.
        restaurantService.setOutletLikeListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                likeInProgress = false;
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
                restaurantData.setLiked(true);
            }

            @Override
            public void onSuccess(String message) {
                likeInProgress = false;
                likeIcon.setBackgroundResource(R.drawable.ic_favorite_border_valrilia_24dp);
                likeLabel.setText("Like");
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                likeInProgress = false;
                likeIcon.setBackgroundResource(R.drawable.ic_favorite_border_valrilia_24dp);
                likeLabel.setText("Like");
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Results of unlikeOutlet. Every outcome clears likeInProgress, so the like control works
        // again once any response arrives.
        restaurantService.setOutletUnlikeListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                likeInProgress = false;
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
                restaurantData.setLiked(false);
            }

            @Override
            public void onSuccess(String message) {
                likeInProgress = false;
                likeIcon.setBackgroundResource(R.drawable.ic_favorite_valrilia_24dp);
                likeLabel.setText("Liked");
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                likeInProgress = false;
                likeIcon.setBackgroundResource(R.drawable.ic_favorite_valrilia_24dp);
                likeLabel.setText("Liked");
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Rating results are only shown as toasts. Nothing on the screen is reloaded, so the
        // displayed rating keeps its loaded value.
        restaurantService.setRateListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message) {

                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Review results are reported the same way, toast only.
        restaurantService.setReviewListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message) {

                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(RestaurantActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Ends the load chain started by fetchOutlet.
        restaurantService.setScoopListener(new ItemCallback() {
            @Override
            public void onLoaded(Venue place) {
                // populateViews runs on every outcome of the posts request; on error or failure it
                // uses whatever scoops already holds (empty from bindViews).
                scoops = place.getPlaces();
                populateViews();
            }

            @Override
            public void onError(String message) {
                populateViews();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                populateViews();
            }
        });

    }

    /**
     * Decides where restaurantId comes from. A VIEW intent with data counts as a deep link, and
     * for a logged-in user the id is the last path segment. An intent without an action or data
     * throws NullPointerException in the test, and the catch reads the restaurant_id extra
     * instead.
     */
    private void readIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        try {
            // In-app intents such as the sibling-outlet pick carry no action, so action.equals
            // throws and control goes to the catch branch. That exception is how the extra path is
            // chosen.
            if (action.equals(Intent.ACTION_VIEW) && !data.toString().isEmpty()) {
                fromDeepLink = true;
                // If user is logged in, take the restaurant id from the last path segment
                if (userPrefs.isLoggedIn()) {
                    // Example: a link ending in x/y/42 gives "42". When not logged in,
                    // onBackPressed runs with fromDeepLink already true, so the screen is left,
                    // SplashActivity opens and restaurantId stays empty.
                    String[] tokens = data.toString().split("/");
                    restaurantId = tokens[tokens.length - 1];
                } else {
                    // If user is not logged in, go to splash activity
                    onBackPressed();
                }
            }
        } catch (NullPointerException e) {
            fromDeepLink = false;
            // In-app launches, including sibling-outlet picks and other screens, pass the id under
            // restaurant_id.
            restaurantId = getIntent().getStringExtra("restaurant_id");
        }

        // finish() does not return from onCreate, which still goes on to call fetchOutlet after
        // this method.
        if (restaurantId.isEmpty()) {
            finish();
        }
    }

    /* ****************************************************************************************
    *   Initial setup - complete
    * **************************************************************************************** */

    /*  ****************************************************************************************
    *   Secondary setup
    *   - populateViews
    *   - setupOutletsMenu
    *   - highlightToday
    * **************************************************************************************** */

    @SuppressLint("RestrictedApi")
    private void populateViews() {
        // Fills the whole screen from restaurantData and scoops, then reveals it. It runs once per
        // load, from the posts callback. Picasso loads the cover asynchronously, fitted and
        // centre-cropped to the header.
        com.squareup.picasso.Picasso.with(this)
                .load(restaurantData.getCoverImageUrl())  // Big image for a single place
                .fit()
                .centerCrop()
                .into(headerImage);

        // getName() is the value shown as the restaurant name here, in the title and share
        // subject, and in the analytics event.
        collapsingToolbar.setTitle(restaurantData.getName());
        titleText.setText(restaurantData.getName());
        locationText.setText(restaurantData.getLocation());
        typeText.setText(restaurantData.getType());
        specialtyText.setText(restaurantData.getSpecialities());
        addressText.setText(restaurantData.getAddress());

        // Set rating view
        if (!restaurantData.getRating().equals("null")){
            // The literal text "null" marks a missing rating. Otherwise RatingViewHelper styles
            // the view, and the view it returns is stored back into ratingText.
            ratingText = ratingViewHelper.setRatingView(restaurantData.getRating(), ratingText);
        }
        else {
            // Hide rating text
            ratingText.setVisibility(View.GONE);
        }


        // Set estimated price range
        if (!restaurantData.getPriceRange().equals("null") && !restaurantData.getPriceRange().equals("0")){
            // Price range is a level. "null" or "0" hides the cost views; a number picks both the
            // repeated symbol and the range labels. Example: "3" gives three copies of R.string.Tk
            // in costText and the labels 350- and 600.
            String costRange = restaurantData.getPriceRange();

            // -1 is only a placeholder. parseInt either replaces it or throws into the catch,
            // which hides the range layout; text such as "2.5" goes there.
            int rangeNum = -1;
            try {
                rangeNum = Integer.parseInt(costRange);

                String takas = "";

                // The symbol string is built by repetition: a level of 4 gives four copies, and a
                // negative level gives an empty string.
                for (int i = 0; i<rangeNum; i++){
                    takas = takas + getResources().getString(R.string.Tk);
                }


                // Set costs labels
                costText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kalpurushNew.ttf"), Typeface.BOLD);
                costText.setText(takas);

                // Associated range
                taka1Text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kalpurushNew.ttf"), Typeface.BOLD);
                taka1Text.setText(R.string.Tk);
                taka2Text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kalpurushNew.ttf"), Typeface.BOLD);
                taka2Text.setText(R.string.Tk);

                // Set estimated cost range
                switch (rangeNum){
                    case 0:
                        // Hide the price range layout
                        priceRangeLayout.setVisibility(View.GONE);
                        break;
                    // Bands by level: 1 is 0-200, 2 is 200-350, 3 is 350-600, 4 is 600-1200, 5 is
                    // above 1200. Any other number hides the range layout.
                    case 1:
                        takaRange1Text.setText("0-");
                        takaRange2Text.setText("200");
                        break;
                    case 2:
                        takaRange1Text.setText("200-");
                        takaRange2Text.setText("350");
                        break;
                    case 3:
                        takaRange1Text.setText("350-");
                        takaRange2Text.setText("600");
                        break;
                    case 4:
                        takaRange1Text.setText("600-");
                        takaRange2Text.setText("1200");
                        break;
                    case 5:
                        // Level 5 has no lower bound, so the first symbol label is hidden and the
                        // range reads "Above " before the second symbol and 1200.
                        taka1Text.setVisibility(View.GONE);
                        takaRange1Text.setText("Above ");
                        takaRange2Text.setText("1200");
                        break;
                    default:
                        priceRangeLayout.setVisibility(View.GONE);
                }

            }
            catch (NumberFormatException e){
                System.out.print(e.toString());
                priceRangeLayout.setVisibility(View.GONE);
            }

        }
        else {
            // Hide estimated cost details
            locationLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Without a level, costText and the range are hidden, and locationLayout gets layout
            // weight 1 so it can grow into the space its parent leaves.
            costText.setVisibility(View.GONE);
            priceRangeLayout.setVisibility(View.GONE);
        }

        // The outlet chooser is wired only when siblings exist. Otherwise the location text stays
        // a plain label with no tap action.
        if (outlets.size() > 0) {
            setupOutletsMenu();
        }

        if (restaurantData.getOffers().size() > 0) {
        } else {
            if (scoops.size() > 0) {
            }
        }

        // If liked by the current user
        if (restaurantData.isLiked()) {
            likeIcon.setBackgroundResource(R.drawable.ic_favorite_valrilia_24dp);
            likeLabel.setText("Liked");

        } else {
            likeIcon.setBackgroundResource(R.drawable.ic_favorite_border_valrilia_24dp);
            likeLabel.setText("Like");
        }

        // Upper basic info - wifi available
        if (restaurantData.isWifiAvailable()){
            // Each amenity flag shows either a tick with the body text colour or a cross with the
            // inactive colour. The five blocks that follow use the same pattern.
            wifiText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
            wifiText.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimaryBody));
        }
        else {
            wifiText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
            wifiText.setTextColor(ContextCompat.getColor(this, R.color.textColorInactive));
        }

        // Upper basic info - card available
        if (restaurantData.isCardAvailable()){
            cardsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
            cardsText.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimaryBody));
        }
        else {
            cardsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
            cardsText.setTextColor(ContextCompat.getColor(this, R.color.textColorInactive));
        }

        // Upper basic info - A/C available
        if (restaurantData.isAcAvailable()){
            acText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
            acText.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimaryBody));
        }
        else {
            acText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
            acText.setTextColor(ContextCompat.getColor(this, R.color.textColorInactive));
        }

        // Upper basic info - reservations available
        if (restaurantData.isReservationAvailable()){
            reservationsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
            reservationsText.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimaryBody));
        }
        else {
            reservationsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
            reservationsText.setTextColor(ContextCompat.getColor(this, R.color.textColorInactive));
        }

        // Upper basic info - smoking
        if (restaurantData.isSmokingZone()){
            smokingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
            smokingText.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimaryBody));
        }
        else {
            smokingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
            smokingText.setTextColor(ContextCompat.getColor(this, R.color.textColorInactive));
        }

        // Check for if time is provided
        if (restaurantData.getOpeningHours() == null){
            // Hide hours card
            hoursCard.setVisibility(View.GONE);
        }
        else {
            // getOpeningHours() is read in the same Sunday-first order as dayHours and must hold at
            // least seven entries.
            for (int i = 0; i < dayHours.length; i++) {
                dayHours[i].setText(restaurantData.getOpeningHours()[i]);
            }
        }

        // Active day of the week
        highlightToday();

        // Update ui - hide loading, show other views
        progressBar.setVisibility(View.GONE);
        // The content is revealed only after every field above is set, and the loading bar is
        // hidden at the same point.
        appBarLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);

        // Fab menu
        fabMenu.setVisibility(View.VISIBLE);

        // Populate checkin offer
        List<Offer> offers = restaurantData.getOffers();


        if (offers.size() > 0 || scoops.size() > 0) {
            // This only shows the card when either list has entries. Nothing here hides it again.
            offersCard.setVisibility(View.VISIBLE);
        }

        if (offers != null && offers.size() > 0) {
            String[] offerNames = new String[offers.size()];
            String[] offerDetails = new String[offers.size()];
            String[] offerImages = new String[offers.size()];
            // offerHasDeal holds 1 or 0 per offer, in the same order as offerNames, offerDetails
            // and offerImages, for CheckInOfferAdapter.
            int[] offerHasDeal = new int[offers.size()];

            for (int i = 0; i < offers.size(); i++) {
                offerNames[i] = offers.get(i).getTitle();
                offerDetails[i] = offers.get(i).getDetails();
                offerImages[i] = offers.get(i).getImageUrl();

                // Mark offers carrying the special deal flag
                if (offers.get(i).getDealFlag().equals("12")) {
                    // The check is an exact string match on getDealFlag(), so values such as "012"
                    // or " 12" are not marked.
                    hasSpecialOffer = true;
                    offerHasDeal[i] = 1;
                } else {
                    offerHasDeal[i] = 0;
                }
            }

            offersAdapter = new CheckInOfferAdapter(this, offerNames, offerDetails, offerImages, offerHasDeal);
            // Vertical list, not reversed; the same layout is used for the scoop list below.
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            offersRecycler.setLayoutManager(layoutManager);
            offersRecycler.setAdapter(offersAdapter);

        }

        // Populate scoop
        if (scoops != null && scoops.size() > 0) {
            String[] scoopIds = new String[scoops.size()];
            String[] scoopTitles = new String[scoops.size()];
            String[] scoopSubtitles = new String[scoops.size()];
            String[] scoopImageUrls = new String[scoops.size()];

            for (int i = 0; i < scoops.size(); i++) {
                scoopIds[i] = scoops.get(i).getId();
                scoopTitles[i] = scoops.get(i).getTitle();
                scoopSubtitles[i] = scoops.get(i).getSubtitle();
                // The adapter's image-url slot is filled from getPhone(), matching the scoop
                // extras sent to the offers screen.
                scoopImageUrls[i] = scoops.get(i).getPhone();
            }

            scoopAdapter = new NewsRecyclerAdapter(this, scoopIds, scoopTitles, scoopSubtitles, scoopImageUrls);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            scoopRecycler.setLayoutManager(layoutManager);
            scoopRecycler.setAdapter(scoopAdapter);

        }




        // Shorten the collapsing toolbar
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the check runs once, on the first layout
                // after the title is set, when getLineCount reflects the wrapped text.
                titleText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // A title that wraps beyond one line switches the collapsing toolbar to the height
                // in R.dimen.collapsing_toolbar_height. A one-line title keeps the layout height.
                if (titleText.getLineCount() > 1) {
                    // Shorten content of the collapse toolbar
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
                    params.height = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.collapsing_toolbar_height);

                    collapsingToolbar.setLayoutParams(params);
                }

            }
        });
    }

    /**
     * Turns the location text into a chooser of sibling outlets. It adds a down arrow at the end
     * of the text, builds the dialog once from the outlet names, and opens it on tap. Picking
     * entry i starts a new RestaurantActivity with that outlet's id; the explicit intent has no
     * action, so readIntent takes the id from the extra.
     */
    private void setupOutletsMenu() {

        locationText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.ic_keyboard_arrow_down_valrilia_24dp), null);

        // Names are stored in the same order as outlets, so which in the click handler indexes
        // both.
        CharSequence[] outletsArray = new CharSequence[outlets.size()];

        for (int i = 0; i < outlets.size(); i++) {
            outletsArray[i] = outlets.get(i).getName();
        }

        // Built once here and reused for every tap on the location text. It hides the activity
        // field of the same name inside this method.
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("Other outlets")
                .setItems(outletsArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position of the selected item
                        Intent intent = new Intent(RestaurantActivity.this, RestaurantActivity.class);
                        intent.putExtra("restaurant_id", outlets.get(which).getId());
                        // The current screen stays on the back stack beneath the sibling outlet's
                        // screen.
                        startActivity(intent);
                    }
                }).create();

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

    }

    /**
     * Collects four ratings from 1 to 5 and sends them with rateOutlet. Each score is held in a
     * one-element int array, so the anonymous listeners can write it and the submit handler can
     * read it. -1 means the bar was never touched.
     */
    private void showRatingDialog() {
        final Dialog ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.dialog_restaurant_rating);

        final int[] foodRating = {-1};
        final int[] environmentRating = {-1};
        final int[] serviceRating = {-1};
        final int[] priceRating = {-1};

        MaterialRatingBar foodRatingBar = (MaterialRatingBar) ratingDialog.findViewById(R.id.materialRatingBarFood);
        MaterialRatingBar environmentRatingBar = (MaterialRatingBar) ratingDialog.findViewById(R.id.materialRatingBarEnvironment);
        MaterialRatingBar serviceRatingBar = (MaterialRatingBar) ratingDialog.findViewById(R.id.materialRatingBarService);
        MaterialRatingBar priceRatingBar = (MaterialRatingBar) ratingDialog.findViewById(R.id.materialRatingBarPrice);

        final TextView foodRatingText = (TextView) ratingDialog.findViewById(R.id.textViewRatingFood);
        final TextView environmentRatingText = (TextView) ratingDialog.findViewById(R.id.textViewRatingEnvironment);
        final TextView serviceRatingText = (TextView) ratingDialog.findViewById(R.id.textViewRatingService);
        final TextView priceRatingText = (TextView) ratingDialog.findViewById(R.id.textViewRatingPrice);

        Button ratingBut = (Button) ratingDialog.findViewById(R.id.buttonRatingSubmit);

        ratingBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs all four scores to be at least 1. Example: food 4, environment 3,
                // service untouched at -1 and price 2 show the reminder toast and keep the dialog
                // open.
                if (foodRating[0] >= 1 && environmentRating[0] >= 1 && serviceRating[0] >= 1 && priceRating[0] >= 1) {
                    // The outcome arrives through the rate listener from registerCallbacks, which
                    // only toasts.
                    restaurantService.rateOutlet(restaurantId, foodRating[0], environmentRating[0], serviceRating[0], priceRating[0]);

                    ratingDialog.dismiss();

                    // Also closes the floating menu that was opened to reach the rate button.
                    fabMenu.close(true);

                } else {
                    Toast.makeText(RestaurantActivity.this, "Please fill-up all values!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        foodRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating dragged below 1 is pushed back to 1, so no category can be submitted as
                // zero.
                if (rating < 1.0f) {
                    ratingBar.setRating(1.0f);
                    foodRatingText.setText("1 / 5");
                    foodRating[0] = 1;
                } else {
                    foodRatingText.setText(String.valueOf(rating) + " / 5");
                    // The cast truncates: a half-star 3.5 is stored as 3 while the label shows
                    // "3.5 / 5".
                    foodRating[0] = (int) rating;
                }
            }
        });

        // Same clamp to 1 and integer truncation as the food bar, writing environmentRating.
        environmentRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 1.0f) {
                    ratingBar.setRating(1.0f);
                    environmentRatingText.setText("1 / 5");
                    environmentRating[0] = 1;
                } else {
                    environmentRatingText.setText(String.valueOf(rating) + " / 5");
                    environmentRating[0] = (int) rating;
                }
            }
        });

        // Same clamp and truncation, writing serviceRating.
        serviceRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 1.0f) {
                    ratingBar.setRating(1.0f);
                    serviceRatingText.setText("1 / 5");
                    serviceRating[0] = 1;
                } else {
                    serviceRatingText.setText(String.valueOf(rating) + " / 5");
                    serviceRating[0] = (int) rating;
                }
            }
        });

        // Same clamp and truncation, writing priceRating.
        priceRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 1.0f) {
                    ratingBar.setRating(1.0f);
                    priceRatingText.setText("1 / 5");
                    priceRating[0] = 1;
                } else {
                    priceRatingText.setText(String.valueOf(rating) + " / 5");
                    priceRating[0] = (int) rating;
                }
            }
        });

        ratingDialog.show();
    }

    /**
     * Passes restaurantId. The tap handler checks connectivity before calling this.
     */
    private void openReviewWriting() {
        Intent intent = new Intent(this, RestaurantReviewWritingActivity.class);
        intent.putExtra("restaurant_id", restaurantId);
        startActivity(intent);
    }

    private void openCheckin() {
        // The static flag on CheckinFirstActivity is set before that screen starts. The new screen
        // then slides up from below while this one stays still.
        CheckinFirstActivity.stayOpenOnResume = true;
        Intent intent = new Intent(this, CheckinFirstActivity.class);
        intent.putExtra("restaurant_id", restaurantId);
        intent.putExtra("restaurant_name", restaurantData.getName());
        intent.putExtra("restaurant_location", restaurantData.getLocation());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_below, R.anim.stay_still);
    }

    private void openSuggestEdit() {
        // The suggest-an-edit screen receives only restaurantId and opens without a connectivity
        // check.
        Intent intent = new Intent(this, SuggestAnEditActivity.class);
        intent.putExtra("restaurant_id", restaurantId);
        startActivity(intent);
    }

    /**
     * Marks today's column in the hours card. Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
     * Saturday, so subtracting 1 gives the Sunday-first index used by dayTitles and dayHours.
     * Example: Wednesday is 4, giving index 3.
     */
    private void highlightToday() {
        final Calendar c = Calendar.getInstance();

        int today = c.get(Calendar.DAY_OF_WEEK) - 1;

        // Active day of the week
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists from API 16. Older versions go through the deprecated
            // setBackgroundDrawable with the same drawable.
            dayTitles[today].setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_solid_red));
        } else {
            dayTitles[today].setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_corner_solid_red));
        }
        // Today's title turns white over the rounded background, and its hours use the primary
        // text colour.
        dayTitles[today].setTextColor(Color.WHITE);
        dayHours[today].setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
    }

    /**
     * First booking step, opened after seat availability loads. The user picks a date, one meal
     * and a party size. Proceed checks them in that order and stops at the first problem with a
     * toast. If all pass, it closes this dialog and opens the contact form through
     * showBookingDialog.
     */
    private void showBookTableDialog() {
        final Dialog bookDialog = new Dialog(this);
        bookDialog.setCanceledOnTouchOutside(false);
        bookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookDialog.setContentView(R.layout.dialog_book_table);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(bookDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bookDialog.getWindow().setAttributes(layoutParams);

        final TextView dateText = (TextView) bookDialog.findViewById(R.id.textViewDate);

        final RadioGroup group = (RadioGroup) bookDialog.findViewById(R.id.radioGroupBookingMeal);
        final RadioButton ifterRadioButton = (RadioButton) bookDialog.findViewById(R.id.radioButtonIfter);
        final RadioButton seheriRadioButton = (RadioButton) bookDialog.findViewById(R.id.radioButtonSehri);
        final RadioButton dinnerRadioButton = (RadioButton) bookDialog.findViewById(R.id.radioButtonDinner);

        final TextView proceedText = (TextView) bookDialog.findViewById(R.id.textViewProceed);
        final EditText pplEdit = (EditText) bookDialog.findViewById(R.id.editTextPersonCount);

        final ImageButton cross = (ImageButton) bookDialog.findViewById(R.id.buttonCross);

        // Holds the picked date between picker openings, so reopening starts from the last choice.
        // It begins at the current time.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Month numbers from the picker start at 0; setting MONTH with them and formatting
                // as yyyy-MM-dd prints January as 01, the shape the proceed check expects.
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                dateText.setText(sdf.format(myCalendar.getTime()));
            }
        };

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dp = new DatePickerDialog(RestaurantActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));


                // The minimum is one second before now, so today stays selectable while earlier
                // days are disabled.
                dp.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                dp.show();
            }
        });

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookDialog.dismiss();
            }
        });

        proceedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validate date
                Pattern dateTimePattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
                // Only the shape is checked: four digits, a dash, two digits, a dash, two digits.
                // Any label text without that shape shows the toast.
                Matcher matcher = dateTimePattern.matcher(dateText.getText().toString());

                if (!matcher.matches()) {
                    Toast.makeText(RestaurantActivity.this, "Please pick a date", Toast.LENGTH_SHORT).show();
                    return;
                }

                // With nothing checked this is -1. findViewById then finds no view, indexOfChild
                // gives -1 and getChildAt(-1) returns null, which the null test below catches.
                int selectedId = group.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                final View radioButton = group.findViewById(selectedId);
                int idx = group.indexOfChild(radioButton);

                // Choose a radio button
                RadioButton checkedButton = (RadioButton) group.getChildAt(idx);

                if (checkedButton == null) {
                    Toast.makeText(RestaurantActivity.this, "Please pick a meal", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The label is lower-cased and must equal one of three meal names. Example: a
                // label "Dinner" gives "dinner", and any other label shows the pick-a-meal toast.
                String mealName = checkedButton.getText().toString().toLowerCase();

                switch (mealName) {
                    case "ifter":
                        mealName = "ifter";
                        break;
                    case "seheri":
                        mealName = "seheri";
                        break;
                    case "dinner":
                        mealName = "dinner";
                        break;
                    default:
                        Toast.makeText(RestaurantActivity.this, "Please pick a meal", Toast.LENGTH_SHORT).show();
                        return;
                }

                // Only emptiness is checked here. The count must also be digits for the
                // Integer.valueOf call in showBookingDialog.
                if (pplEdit.getText().toString().equals("")) {
                    Toast.makeText(RestaurantActivity.this, "Please enter the number of people", Toast.LENGTH_SHORT).show();
                    return;
                }

                bookDialog.dismiss();

                // Passes the formatted date, the lower-cased meal and the raw count text to the
                // contact step.
                showBookingDialog(dateText.getText().toString(), mealName, pplEdit.getText().toString());

            }
        });

        bookDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        bookDialog.show();
    }



    public void onCostClicked(){



    }

    /* ****************************************************************************************
    *   Secondary setup - complete
    * **************************************************************************************** */

    /*  ****************************************************************************************
    *   Event listeners and abstracted methods
    * **************************************************************************************** */

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // offset is 0 when fully expanded and reaches minus getTotalScrollRange when fully
        // collapsed. Example: with a range of 420, offset -420 takes the collapsed branch, while
        // -200 or 0 keep the white arrow.
        if (Math.abs(offset) == appBarLayout.getTotalScrollRange()) {

            // When collapsed, the arrow takes the title colour over the toolbar; otherwise it is
            // white over the image.
            Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_custom_back2);
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textColorPrimaryTitle), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

        } else {
            Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_custom_back2);
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // Any scroll away from fully expanded hides the header texts. They come back only at
        // offset 0, and the rating only when it is not the "null" text.
        if (offset != 0) {
            titleText.setVisibility(View.GONE);
            locationText.setVisibility(View.GONE);
            costText.setVisibility(View.GONE);
            ratingText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            locationText.setVisibility(View.VISIBLE);
            costText.setVisibility(View.VISIBLE);
            // Constant-first equals keeps this check from throwing when getRating() returns null.
            if (!"null".equals(restaurantData.getRating())){
                ratingText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper, so its font settings apply to views
        // inflated in this activity.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A NullPointerException thrown while dispatching a touch is caught, and the event is
        // reported as not consumed.
        try{
            return super.dispatchTouchEvent(ev);
        } catch (NullPointerException e){
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open floating menu. Otherwise it leaves the screen, and a
        // deep-linked screen also opens SplashActivity.
        if (fabMenu.isOpened()) {
            fabMenu.close(true);
        } else if (fromDeepLink) {
            super.onBackPressed();
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTransition();

        setContentView(R.layout.activity_restaurant);

        // Order matters: bindViews creates the services, helpers and view fields that the toolbar
        // setup, click handlers, callbacks and readIntent use.
        bindViews();

        setupToolbar();

        setupClickListeners();

        // Listeners are registered before readIntent and the fetch, so the outlet response has a
        // listener waiting.
        registerCallbacks();

        // The fetch that follows uses the id chosen here, and its reply arrives in the outlet
        // listener.
        readIntent();

        // Fetch data
        restaurantService.fetchOutlet(restaurantId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            // The toolbar up button goes through onBackPressed, so it also closes the floating
            // menu first and keeps the deep-link return to SplashActivity.
            case android.R.id.home:
                onBackPressed();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Added on every resume and removed in onStop.
        appBarLayout.addOnOffsetChangedListener(this);

        // The returned Unregistrar is kept for onStop, and the callback mirrors the keyboard state
        // into keyboardHidden.
        keyboardWatcher = KeyboardVisibilityEvent.registerEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isShowing) {
                if (isShowing) {
                    // Keyboard is shown
                    keyboardHidden = false;
                } else {
                    keyboardHidden = true;
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        appBarLayout.removeOnOffsetChangedListener(this);

        // Ends the keyboard registration made in onResume.
        keyboardWatcher.unregister();
    }

    /* ****************************************************************************************
    *   Event listeners and abstracted methods - complete
    * **************************************************************************************** */

}
