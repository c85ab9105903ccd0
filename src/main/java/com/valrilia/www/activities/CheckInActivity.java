/*
 * QR-code check-in screen with a history list and a cooldown timer. Each onResume reloads the
 * check-in history into a ListView through FeedAdapter. The first item of a non-empty load may
 * start a one-hour countdown and supplies the stored contact number. The check-in button starts
 * QrCodeScannerActivity with request 100 when no countdown runs and a contact number is known, and
 * otherwise asks for a phone number first. The scan result arrives in onActivityResult and is
 * submitted together with the contact number. The promo callback then shows a result dialog and
 * reloads the history, which can start the countdown. The callbacks and the button share
 * timerActive, contactNo and the history list.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.FeedAdapter;
import com.valrilia.www.callbacks.CountCallback;
import com.valrilia.www.callbacks.OutletListCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.models.Outlet;
import com.valrilia.www.api2.UserAccountManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class CheckInActivity extends AppCompatActivity {

    /**
     * Holds the "result" extra of the latest successful scan.
     */
    private String scanResult = "";

    /**
     * These codes are passed to showResultDialog, whose switch tells them apart.
     */
    private final int resultSuccess = 0, resultFailed = 1, resultError = 2, resultJackpot = 3;

    private Toolbar toolbar;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarCheckIn);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private Button checkInButton;

    private SwipeRefreshLayout refreshLayout;

    private ListView historyListView;

    private ConnectionHelper connectionChecker;

    private UserAccountManager checkInApi;

    private FeedAdapter historyAdapter;

    /**
     * This list instance is handed to the adapter, so loads clear and refill it in place rather
     * than replacing it; that way the adapter sees the new rows.
     */
    private List<Outlet> historyItems;

    private TextView noHistoryText;

    private AppCompatTextView minuteText, secondText;

    private LinearLayout timerLayout;

    private SharedPreferences preferences;

    private int selectedIndex = 0;

    /**
     * timerActive is true while a countdown runs. It blocks scanning and stops a history reload
     * from starting a second timer.
     */
    private boolean timerActive = false, hasLoaded = false;

    /**
     * Kept so that onDestroy can cancel a running countdown.
     */
    private CountDownTimer countDownTimer;

    private void bindViews() {
        checkInButton = (Button) findViewById(R.id.buttonCheckIn);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshAvailHistory);
        historyListView = (ListView) findViewById(R.id.listViewAvailHistory);
        connectionChecker = new ConnectionHelper(this);
        checkInApi = new UserAccountManager(this);
        historyItems = new ArrayList<>();
        // The adapter receives timerActive's value at this moment, which is false. Later changes
        // reach it only through setHighlightFirst.
        historyAdapter = new FeedAdapter(this, historyItems, timerActive);
        noHistoryText = (TextView) findViewById(R.id.textViewNoHistory);
        minuteText = (AppCompatTextView) findViewById(R.id.appCompatTextViewMinute);
        secondText = (AppCompatTextView) findViewById(R.id.appCompatTextViewSecond);
        timerLayout = (LinearLayout) findViewById(R.id.linearLayoutTimer);
        // The spinner starts on because onResume triggers a history load right after onCreate.
        refreshLayout.setRefreshing(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Registers the history and promo listeners in onCreate, so they are in place before onResume
     * first calls loadCheckInHistory.
     */
    private void setupRefresh() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, a swipe only shows the snackbar and no load is requested.
                if (connectionChecker.isConnected()) {
                    historyAdapter.notifyDataSetChanged();
                    checkInApi.loadCheckInHistory();
                } else {
                    connectionChecker.showSnackbar();
                }
            }
        });

        checkInApi.setHistoryListener(new OutletListCallback() {
            @Override
            public void onError(String err_msg) {
                // An error toasts its message and swaps the list for the no-history text.
                refreshLayout.setRefreshing(false);
                Toast.makeText(CheckInActivity.this, err_msg, Toast.LENGTH_SHORT).show();
                noHistoryText.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.GONE);
            }

            @Override
            public void onLoaded(List<Outlet> list) {
                // A non-empty list replaces the items wholesale. An empty list is handled the same
                // way as onFailure.
                if (list.size() > 0) {
                    historyItems.clear();
                    historyItems.addAll(list);
                    historyAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    // setAdapter runs on every non-empty load. The first run attaches the adapter,
                    // and later runs re-bind the same one.
                    historyListView.setAdapter(historyAdapter);


                    if (historyListView.getVisibility() == View.GONE) {
                        historyListView.setVisibility(View.VISIBLE);
                    }

                    noHistoryText.setVisibility(View.GONE);

                    // The latest check-in decides whether the cooldown timer runs
                    if (!timerActive) {
                        // The first item's getImageUrl value is parsed as the latest check-in
                        // time. Because of the timerActive guard, a reload during a countdown
                        // leaves the running timer alone.
                        startCountdownFrom(list.get(0).getImageUrl());
                    }

                    // Takes the contact number from the first item's getCategory value. When that
                    // value is non-empty, the phone dialog is skipped on later taps.
                    contactNo = list.get(0).getCategory();
                } else {
                    refreshLayout.setRefreshing(false);
                    noHistoryText.setVisibility(View.VISIBLE);
                    historyListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                refreshLayout.setRefreshing(false);
                noHistoryText.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.GONE);
            }
        });

        checkInApi.setPromoListener(new CountCallback() {
            @Override
            public void onFailure(String err_msg) {
                showResultDialog(err_msg, resultFailed);
            }

            @Override
            public void onCountUpdated(String message, String promo, int jackpotState) {
                // A jackpot state of 1 shows the jackpot dialog. Any other state shows plain
                // success.
                if (jackpotState == 1) {
                    showResultDialog(promo, resultJackpot);
                } else {
                    showResultDialog(promo, resultSuccess);
                }

                // Reloading after a check-in shows the new entry, and its time then starts the
                // one-hour countdown.
                checkInApi.loadCheckInHistory();
            }

            @Override
            public void onError(String err_msg) {
                showResultDialog(err_msg, resultError);
            }
        });
    }

    private void setupCheckInButton() {
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!timerActive) {
                    // With no known contact number, the phone dialog asks for one and launches the
                    // scanner itself once the number is accepted.
                    if (contactNo != null && !contactNo.equals("")) {
                        // Request code 100 must match the check in onActivityResult, or the scan
                        // result is ignored.
                        startActivityForResult(new Intent(CheckInActivity.this, QrCodeScannerActivity.class), 100);
                    } else {
                        showPhoneDialog();
                    }
                } else {
                    Toast.makeText(CheckInActivity.this, "Sorry, scanning is disabled until the current deal expires.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs for sec seconds and ticks once per second. Each tick shows whole minutes unpadded and
     * seconds padded to two digits. For example, 754 seconds left shows "12" and "34".
     */
    private void startCountdown(long sec) {

        timerActive = true;
        timerLayout.setVisibility(View.VISIBLE);
        historyAdapter.setHighlightFirst(timerActive);
        // The button is only greyed out. It still takes clicks, which hit the timerActive branch
        // and show a toast.
        checkInButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.textColorInactive));

        countDownTimer = new CountDownTimer(sec * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                long secondsLeft = (millisUntilFinished / 1000);

                int mins = (int) (secondsLeft / 60);
                minuteText.setText(String.valueOf(mins));
                int sec = (int) ((secondsLeft % 60));
                secondText.setText(String.format("%02d", sec));
            }

            // Hides the timer, clears timerActive and restores the button colour and first-row
            // highlight, so scanning is possible again.
            public void onFinish() {
                timerLayout.setVisibility(View.GONE);
                timerActive = false;
                historyAdapter.setHighlightFirst(timerActive);
                checkInButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.textColorPrimaryTitle));
            }
        }.start();
    }

    /**
     * Parses the time in the device's default time zone and computes the seconds elapsed since
     * then. For example, a check-in at 10:00:00 read at 10:20:00 gives diff 1200 and a 2400-second
     * countdown. A diff of 3600 or more starts nothing. A time in the future makes diff negative
     * and the countdown longer than an hour. Text that cannot be parsed is caught and starts no
     * timer.
     */
    private void startCountdownFrom(String checkInTime) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

        try {
            Date checkInDate = simpleDateFormat.parse(checkInTime);

            Date currentDate = new Date();

            long start = currentDate.getTime();
            long end = checkInDate.getTime();

            long diff = (start - end) / 1000;

            // Scanning stays locked for one hour after the last check-in
            if (diff < 3600) {
                startCountdown(3600 - diff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a custom dialog from dialog_qr_code_response and fills its title and message
     * according to resultType. The jackpot case rearranges the layout instead of only setting the
     * title.
     */
    private void showResultDialog(final String message, int resultType) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_qr_code_response, null);

        final LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCancel);
        final LinearLayout crossButtonLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCrossButton);
        final LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.linearLayoutTitle);
        final LinearLayout jackpotLayout = (LinearLayout) view.findViewById(R.id.linearLayoutJackpot);

        final AppCompatTextView messageText = (AppCompatTextView) view.findViewById(R.id.appCompatTextViewMsg);
        final AppCompatTextView titleText = (AppCompatTextView) view.findViewById(R.id.appCompatTextViewTitle);
        final AppCompatTextView jackpotText = (AppCompatTextView) view.findViewById(R.id.appCompatTextViewJackpot);
        final AppCompatTextView cancelText = (AppCompatTextView) view.findViewById(R.id.appCompatTextViewCancel);

        final AppCompatImageView crossImage = (AppCompatImageView) view.findViewById(R.id.appCompatImageViewCross);

        final GifImageView jackpotPic  = (GifImageView) view.findViewById(R.id.gifImageViewJackpotPic);



        dialog.setView(view);
        final AlertDialog alertDialog = dialog.create();

        // The window exists only after create(), so the transparent background is set between
        // create and show. This lets the layout's own background appear.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        switch (resultType) {
            case resultSuccess:
                messageText.setText(message);
                titleText.setText("Congratulations!");
                break;
            case resultFailed:
                titleText.setText("Failed!");
                messageText.setText(message);
                break;
            case resultError:
                titleText.setText("Error!");
                messageText.setText(message);
                break;
            // Jackpot mode hides the title row and shows the jackpot area and the cross button.
            // The cancel text is made INVISIBLE, so it keeps its space but cannot be seen. The
            // message and jackpot text appear after a 2500 ms delay.
            case resultJackpot:
                jackpotLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                cancelText.setVisibility(View.INVISIBLE);
                crossButtonLayout.setVisibility(View.VISIBLE);
                messageText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageText.setText(message);
                        jackpotText.setVisibility(View.VISIBLE);
                    }
                },2500);
                messageText.setGravity(Gravity.CENTER);
                break;
            default:
                titleText.setText("Testing!");
                messageText.setText(message);
                break;
        }

        // Cancel and the cross both dismiss the dialog. In jackpot mode only the cross can be
        // seen.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Starts empty and is filled either from the history load or from the phone dialog. It is sent
     * with every check-in submission and is kept only in this field.
     */
    private String contactNo = "";

    private void showPhoneDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle("Submit Phone Number");

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_qr_code_contact_no, null);

        final AppCompatEditText contactInput = (AppCompatEditText) view.findViewById(R.id.appCompatEditTextContactNo);
        final AppCompatTextView cancelText = (AppCompatTextView) view.findViewById(R.id.appCompatTextViewContactCancel);
        final AppCompatTextView saveText = (AppCompatTextView) view.findViewById(R.id.appCompatTextViewSave);

        dialog.setView(view);

        final AlertDialog alertDialog = dialog.create();

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = contactInput.getText().toString();
                // The input must be exactly 11 characters and start with "01"; the other
                // characters are not checked. Anything else keeps the dialog open with a toast.
                if (input.length() == 11 && input.startsWith("01")) {
                    contactNo = input;
                    // Once a number is accepted, it is stored and the scanner starts right away,
                    // so the user does not need to tap the check-in button again.
                    startActivityForResult(new Intent(CheckInActivity.this, QrCodeScannerActivity.class), 100);
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(CheckInActivity.this, "Please enter a valid number.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan, a different request code or missing data does nothing.
        if (requestCode == 100 && resultCode == RESULT_OK && null != data) {
            scanResult = data.getStringExtra("result");
            // The outcome arrives through the promo listener registered in setupRefresh.
            checkInApi.submitCheckIn(scanResult, contactNo);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        // bindViews has to come first, because the toolbar, button and listener setup all use the
        // fields it assigns.
        bindViews();
        setupToolbar();
        setupCheckInButton();
        setupRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean value;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it behaves like the back key.
                onBackPressed();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }

        return value;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the ticks from updating views after the activity has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs when the screen returns from the scanner. Android calls onActivityResult
        // before onResume, so a history load happens at the same time as the check-in submission.
        checkInApi.loadCheckInHistory();
    }
}
