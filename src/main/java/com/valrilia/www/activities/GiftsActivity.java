/*
 * Runs a four-page gift card order wizard in a pager whose tabs ignore touches, so pages change
 * only through the Back and Next buttons. The PairCallback methods receive choices and form input
 * and fill this activity's string fields. Next validates those fields for the current page, saves
 * some of them to SuggestionStore and passes them on to later fragments. The third page submits
 * the gift through GiftApi and the fourth pays for it; the GiftApi listener either stores logger
 * data or swaps in a success screen. Leaving before payment asks for confirmation.
 */
package com.valrilia.www.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.MainPagerAdapter;
import com.valrilia.www.callbacks.PairCallback;
import com.valrilia.www.callbacks.PairResultCallback;
import com.valrilia.www.api2.GiftApi;
import com.valrilia.www.social.GiftCardTypeFragment;
import com.valrilia.www.social.GiftDetailsFragment;
import com.valrilia.www.social.GiftPaymentFragment;
import com.valrilia.www.social.GiftSuccessFragment;
import com.valrilia.www.storage.SuggestionStore;
import com.valrilia.www.viewpagers.NonSwipeableViewPager;

public class GiftsActivity extends AppCompatActivity implements PairCallback {

    /**
     * Defaults to ecard, so the ecard checks on the details page apply until onSuccess delivers
     * another type.
     */
    private String giftCardType = "ecard";
    /**
     * Form values start empty rather than null, so the isEmpty checks in the Next handler can run
     * before any input arrives.
     */
    private String giftAmount = "";
    private String senderName = "";
    private String senderEmail = "";
    private String senderPhone = "";
    private String deliveryAddress = "";
    private String recipientName = "";
    private String recipientEmail = "";
    /**
     * The default payment method until onPaymentMethodChosen replaces it; it is sent with payGift.
     */
    private String paymentMethod = "bkash";
    private String transactionId = "";
    /**
     * Filled by the GiftApi listener's logger answer and sent along with payGift; it stays empty
     * if that answer never arrives.
     */
    private String loggerData = "";
    /**
     * Set once payment is sent; after that, back and home leave without the confirmation dialog.
     */
    private boolean orderSubmitted = false;
    /**
     * Written only by isKeyboardVisible.
     */
    private boolean keyboardVisible = false;

    private Toolbar toolbar;
    private NonSwipeableViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private TextView backTextView;
    private TextView nextTextView;
    private RelativeLayout nextButtonLayout;
    private ProgressBar progressBar;

    private SuggestionStore giftDataStore;
    private GiftCardTypeFragment giftCardFragment;
    private GiftApi giftOrderService;

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbarGifts);

        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPagerGift);
        // The Next handler fetches fragments from this adapter by position, casting 2 to the
        // details page and 3 to the payment page, so it relies on the page order the adapter
        // supplies.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabsGift);
        tabLayout.setupWithViewPager(viewPager);

        // Needs the tabs created by setupWithViewPager above; before that call there are no tab
        // views to block.
        disableTabTouch();

        backTextView = (TextView) findViewById(R.id.textViewBack);
        nextTextView = (TextView)findViewById(R.id.textViewNext);
        nextButtonLayout = (RelativeLayout)findViewById(R.id.relativeLayoutNextButton);
        progressBar = (ProgressBar)findViewById(R.id.progressBarGift);

        giftDataStore = new SuggestionStore(this);
        // Created here rather than taken from the pager adapter; onDestroy uses it to reset the
        // card type value.
        giftCardFragment = new GiftCardTypeFragment();
        giftOrderService = new GiftApi(this);
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title is hidden and the home arrow is enabled; taps on the arrow arrive in
        // onOptionsItemSelected.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void disableTabTouch(){
        // The first child of the TabLayout is cast to the strip that holds one view per tab.
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch on the tab, so tapping a tab never
                    // switches pages.
                    return true;
                }
            });
        }
    }

    private void setupListeners(){
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back one page and then reads the new position. Reaching page 0 hides Back,
                // and returning to page 2 from the payment page restores the Next label that page
                // 2 had changed to Confirm.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                if(viewPager.getCurrentItem() == 0) {
                    backTextView.setVisibility(View.GONE);
                }
                if(viewPager.getCurrentItem() == 2) {
                    nextTextView.setVisibility(View.VISIBLE);
                    nextTextView.setText(R.string.button_next);
                }
            }
        });

        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each page index has its own step, and a step moves forward only when its checks
                // pass.
                if(viewPager.getCurrentItem() == 0) {
                    // Page 0 stores the chosen card type and reveals Back, which stays hidden on
                    // the first page.
                    giftDataStore.setGiftCardType(giftCardType);
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    backTextView.setVisibility(View.VISIBLE);
                } else if(viewPager.getCurrentItem() == 1) {
                    giftDataStore.setGiftAmount(giftAmount);
                    // The details fragment at position 2 receives the card type before the pager
                    // moves to it.
                    GiftDetailsFragment detailsFragment = (GiftDetailsFragment) pagerAdapter.getFragment(2);
                    detailsFragment.putValue("gift_card_type", giftCardType);
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } else if(viewPager.getCurrentItem() == 2) {
                    giftDataStore.setDeliveryAddress(deliveryAddress);
                    // An ecard needs a recipient name, a valid recipient e-mail, a sender name, a
                    // valid sender e-mail and a phone number. A paperback drops the recipient
                    // checks and needs a delivery address instead. For example, an ecard order
                    // with an empty recipient name shows the validity toast and stays on page 2.
                    if(giftCardType.equals("ecard")) {
                        if(!recipientName.isEmpty() && isValidEmailAddress(recipientEmail) && !senderName.isEmpty() && isValidEmailAddress(senderEmail) && !senderPhone.isEmpty()) {
                            // The gift is submitted before payment; the payment page then receives
                            // the amount and phone, and Next becomes Confirm.
                            giftOrderService.submitGift(senderEmail, senderPhone, giftCardType, "", deliveryAddress, recipientName, recipientEmail, giftAmount);
                            GiftPaymentFragment paymentFragment = (GiftPaymentFragment)pagerAdapter.getFragment(3);
                            paymentFragment.putValue("payment_method", giftCardType);
                            paymentFragment.putValue("gift_amount", giftAmount);
                            paymentFragment.putValue("phone_no", senderPhone);
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                            nextTextView.setText(R.string.button_confirm);
                        } else {
                            showValidityMessage();
                        }
                    } else if(giftCardType.equals("paperback")) {
                        if(!senderName.isEmpty() && isValidEmailAddress(senderEmail) && !senderPhone.isEmpty() && !deliveryAddress.isEmpty()) {
                            giftOrderService.submitGift(senderEmail, senderPhone, giftCardType, "", deliveryAddress, recipientName, recipientEmail, giftAmount);
                            GiftPaymentFragment paymentFragment = (GiftPaymentFragment)pagerAdapter.getFragment(3);
                            paymentFragment.putValue("payment_method", giftCardType);
                            paymentFragment.putValue("gift_amount", giftAmount);
                            paymentFragment.putValue("phone_no", senderPhone);
                            // Only the paperback branch also passes the delivery address to the
                            // payment page.
                            paymentFragment.putValue("delivery_address", deliveryAddress);
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                            nextTextView.setText(R.string.button_confirm);
                        } else {
                            showValidityMessage();
                        }
                    }
                    // toggleSoftInput flips the keyboard's state, so it is called only when the
                    // keyboard measures as shown, and there it hides it.
                    if(isKeyboardVisible()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                } else if(viewPager.getCurrentItem() == 3) {
                    // Confirm is refused only when both the transaction id and the delivery
                    // address are empty; if either one is set, payment goes ahead.
                    if(transactionId.isEmpty() && deliveryAddress.isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.string.validity_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Marked before the answer arrives, so from here on back and home skip the
                        // confirmation even if payment then fails.
                        orderSubmitted = true;
                        // loggerData holds whatever the logger answer stored earlier, or an empty
                        // string.
                        giftOrderService.payGift(senderEmail, senderPhone, giftCardType, paymentMethod, deliveryAddress, recipientName, recipientEmail, giftAmount, transactionId, loggerData);
                        // The spinner stays until the GiftApi listener hides it on success, error
                        // or failure.
                        progressBar.setVisibility(View.VISIBLE);
                        if(isKeyboardVisible()) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                }
            }
        });
    }

    private void showValidityMessage() {
        Toast.makeText(getApplicationContext(), R.string.validity_msg, Toast.LENGTH_SHORT).show();
    }

    private void setupOrderCallbacks(){
        giftOrderService.setGiftListener(new PairResultCallback() {
            @Override
            public void onSuccess(String key, String message) {
                // The logger key only records its message for the later payGift call and leaves
                // the screen unchanged.
                if(key.equals("logger")) {
                    loggerData = message;
                } else if(key.equals("request")) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    // The request key means the order went through: the success fragment replaces
                    // the container, and the tabs, the next button row and the spinner are hidden.
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new GiftSuccessFragment());
                    transaction.commit();
                    tabLayout.setVisibility(View.GONE);
                    nextButtonLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String message) {
                // Error and failure are handled alike: the message is toasted and the spinner
                // hidden, and the pager stays on its current page.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The flag is measured from the window as it is at the call; no listener is left behind.
     */
    private boolean isKeyboardVisible() {
        final View rootView = findViewById(R.id.relativeLayoutMain);
        new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as shown when it takes more than 100px of the screen
                Rect screenRect = new Rect();
                rootView.getWindowVisibleDisplayFrame(screenRect);
                int screenHeight = rootView.getRootView().getHeight();
                // For example, with a 1920px root view and a visible frame from 0 to 1100, the
                // keypad height is 820, so the keyboard counts as shown; with the frame reaching
                // 1920 it is 0.
                int keypadHeight = screenHeight - (screenRect.bottom - screenRect.top);
                if (keypadHeight > 100) {
                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;
                }
            }
        }.onGlobalLayout();
        return keyboardVisible;
    }

    @Override
    public void onSuccess(String key, String value) {
        // A new card type is echoed back to the card type fragment at position 0. Keys other than
        // the two below are ignored.
        switch (key) {
            case "gift_card_type":
                giftCardType = value;
                ((GiftCardTypeFragment)pagerAdapter.getFragment(0)).putValue("gift_card_type", giftCardType);
                break;
            case "gift_amount":
                giftAmount = value;
                break;
        }
    }

    public boolean isValidEmailAddress(CharSequence email) {
        // A null address fails; otherwise the platform's e-mail pattern must match the whole
        // value, so an empty string fails too.
        if(email == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onPaymentMethodChosen(String paymentMethod) {
        // Stored for payGift; the default bkash is kept if this is never called.
        this.paymentMethod = paymentMethod;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onFinished(String key, String value) {
        // Each key fills one form field; an unknown key leaves every field unchanged.
        switch (key) {
            case "recipient_name":
                recipientName = value;
                break;
            case "recipient_email":
                recipientEmail = value;
                break;
            case "name":
                senderName = value;
                break;
            case "email":
                senderEmail = value;
                break;
            case "phone_no":
                senderPhone = value;
                break;
            case "delivery_address":
                deliveryAddress = value;
                break;
            case "bkash_trans_id":
                transactionId = value;
        }
    }

    @Override
    public void onBackPressed() {
        // Before payment is sent, leaving asks first. Yes calls the superclass's back handling
        // directly, so this override and its dialog are not entered again.
        if(!orderSubmitted) {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to exit Gift menu ? All your given data will be lost.")
                    .setCancelable(true)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    GiftsActivity.super.onBackPressed();
                                }
                            }
                    )
                    .setNegativeButton("No", null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views. initViews must run before the
        // other setup steps, which use the toolbar, views and GiftApi it creates.
        setContentView(R.layout.activity_gifts);
        initViews();
        setupActionBar();
        setupListeners();
        setupOrderCallbacks();
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored gift values and the card type's tick are cleared whenever this activity is
        // destroyed, including for a configuration change.
        giftDataStore.clearGiftCardData();
        giftCardFragment.putValue("gift_card_type", "ecard");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home mirrors onBackPressed, including the confirmation before payment; other items go to
        // the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if(!orderSubmitted) {
                    new AlertDialog.Builder(this)
                            .setMessage("Are you sure you want to exit Gift menu ? All your given data will be lost.")
                            .setCancelable(true)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            GiftsActivity.super.onBackPressed();
                                        }
                                    }
                            )
                            .setNegativeButton("No", null)
                            .show();
                } else {
                    super.onBackPressed();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
