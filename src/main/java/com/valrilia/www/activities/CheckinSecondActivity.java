/*
 * Collects a check-in message and sends it, with the restaurant id and the selection from
 * CheckinFirstActivity, through OutletApi2. onCreate builds the views and API object, registers
 * the result listener, reads the intent extras, and finally renders a styled sentence naming who,
 * where and which location. The done button sends only while a connection is available. The
 * listener reports each result as a toast and, on error, closes this screen and flags
 * CheckinFirstActivity to close when it resumes.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.api2.OutletApi2;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import java.util.ArrayList;

public class CheckinSecondActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleText, summaryText;
    private EditText mainText;
    private Button doneButton;

    private ConnectionHelper connectionChecker;
    private UserPreferences sessionManager;
    private OutletApi2 checkinSender;

    private String userId;
    private String restaurantId, restaurantName, location, names;
    /**
     * Selection passed from the previous screen; its size chooses between the two summary
     * sentences.
     */
    private ArrayList<String> ids;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarPostSecond);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void initViews() {
        connectionChecker = new ConnectionHelper(this);
        sessionManager = new UserPreferences(this);
        checkinSender = new OutletApi2(this);

        mainText = (EditText) findViewById(R.id.editTextPostMainText);
        titleText = (TextView) findViewById(R.id.textViewPostFirstTitle);
        summaryText = (TextView) findViewById(R.id.textViewTextToShow);
        doneButton = (Button) findViewById(R.id.buttonPostDone);
    }

    private void setupDoneButton() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionChecker.isConnected()) {
                    // The message is trimmed, so text of only whitespace goes out as an empty
                    // string.
                    checkinSender.checkIn(restaurantId, ids, mainText.getText().toString().trim());
                } else {
                    connectionChecker.showSnackbar();
                }
            }
        });
    }

    private void setupCheckinCallback() {
        // Registered in onCreate before any click can reach checkIn, so every result arrives at
        // this listener.
        checkinSender.setCheckinListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(CheckinSecondActivity.this, message, Toast.LENGTH_SHORT).show();
                // Clearing the static flag makes CheckinFirstActivity finish on its next onResume,
                // so the error path leaves both screens.
                CheckinFirstActivity.stayOpenOnResume = false;
                finish();
            }

            @Override
            public void onSuccess(String errorMessage) {
                // Success only shows the message; the screen stays open.
                Toast.makeText(CheckinSecondActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(CheckinSecondActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void applySummaryStyle() {
        titleText.setText("Check-in");
        mainText.setHint("Wasn't it amazing? Moments to remember? Don't let your fellow Harrikenators forget this experience!");

        SpannableStringBuilder sb = new SpannableStringBuilder();

        // Three separate span objects are needed because setting the same span object again moves
        // it to the new range instead of adding a second one.
        final CalligraphyTypefaceSpan tagNames = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/Raleway-SemiBold.ttf"));
        final CalligraphyTypefaceSpan tagRestaurant = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/Raleway-SemiBold.ttf"));
        final CalligraphyTypefaceSpan tagLocation = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/Raleway-SemiBold.ttf"));
        String toAppend, nameRef;

        // With no one selected the sentence drops the "with" part; tagNames then styles the
        // restaurant name and tagRestaurant is left unused.
        if (ids.size() == 0) {
            toAppend = "- at " + restaurantName + ", " + location.toUpperCase() + ".";
            sb.append(toAppend);
            nameRef = "- at ";
            // Offsets come from rebuilding the sentence prefixes; e.g. restaurant "Cafe" gives "-
            // at " of length 5 and a span from 5 to 9.
            sb.setSpan(tagNames, nameRef.length(), (nameRef + restaurantName).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(tagLocation, ("- at " + restaurantName + ", ").length(), toAppend.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            toAppend = "- with " + names + " at " + restaurantName + ", " + location.toUpperCase() + ".";
            sb.append(toAppend);
            nameRef = "- with ";
            // For names "Ann" and restaurant "Cafe" the text is "- with Ann at Cafe, ..."; names
            // span 7 to 10, restaurant span 14 to 18, location span 20 to the end, final period
            // included.
            sb.setSpan(tagNames, nameRef.length(), (nameRef + names).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(tagRestaurant, ("- with " + names + " at ").length(), ("- with " + names + " at " + restaurantName).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(tagLocation, ("- with " + names + " at " + restaurantName + ", ").length(), toAppend.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // SPANNABLE keeps the styled ranges built above on the displayed text.
        summaryText.setText(sb, TextView.BufferType.SPANNABLE);
    }

    private void readIntentExtras() {
        // Reads from sessionManager, so initViews must have run first.
        userId = sessionManager.getUserId();
        restaurantId = getIntent().getStringExtra("restaurantId");
        restaurantName = getIntent().getStringExtra("restaurant_to_show");
        location = getIntent().getStringExtra("location_to_show");
        names = getIntent().getStringExtra("names_to_show");
        ids = getIntent().getStringArrayListExtra("ids_to_send");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay_still , R.anim.slide_out_to_below);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_second);

        setupToolbar();
        initViews();
        setupDoneButton();
        setupCheckinCallback();
        readIntentExtras();
        // Must follow readIntentExtras, since it reads ids, names, restaurantName and location.
        applySummaryStyle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the base onBackPressed directly, skipping this class's override and its
                // slide-out transition.
                super.onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
