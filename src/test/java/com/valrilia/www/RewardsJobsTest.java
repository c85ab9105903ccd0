/*
 * Robolectric tests that drive the news, deal check-in, promo code and gift card screens against a
 * local HTTP server the shared AppRun base starts, log in through, and reaches with helpers like
 * restartServer, waitFor and texts. Each test builds an activity, clicks its views, waits for the
 * asynchronous answers, then asserts texts, toasts, dialogs and started intents. Sheets and
 * pickers are found through ShadowDialog's latest dialog, so each lookup must come right after the
 * click that opens it. The scanner reads the picture named by the scanner.image system property.
 * qrPicture must therefore run before scan, and clearScannerImage drops the property after every
 * test.
 */
package com.valrilia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.valrilia.R;
import com.valrilia.www.activities.CheckInActivity;
import com.valrilia.www.activities.GiftsActivity;
import com.valrilia.www.activities.NewsAndEventsActivity;
import com.valrilia.www.activities.PromoActivity;
import com.valrilia.www.activities.QrCodeScannerActivity;
import com.valrilia.www.activities.RestaurantActivity;
import com.valrilia.www.activities.SingleNewsActivity;
import com.valrilia.www.activities.SocialActivity;
import com.valrilia.www.activities.SplashActivity;
import com.valrilia.www.api2.GiftApi;
import com.valrilia.www.callbacks.PairResultCallback;
import com.valrilia.www.models.Category;
import com.valrilia.www.viewpagers.NonSwipeableViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Rewards and news: news and events with its filters, one news post, a QR deal, promo codes and
 * the gift card wizard, each from the screen the app opens it from, on the
 * stand-in server; then the deal's cooldown and the gift wizard's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest extends AppRun {

    /**
     * Runs after every test, whether it passed or failed, so a picture path one test set cannot be
     * read by a later test's scanner; clearing a property that was never set does nothing.
     */
    @After
    public void clearScannerImage() {
        System.clearProperty("scanner.image");
    }

    /**
     * Page one shows five titles, three posts plus the two sponsored ones; scrolling to the end
     * brings the seventh title in, and the filters then replace the list rather than add to it.
     */
    @Test
    public void newsAndEventsPageOnScrollAndFilterByLocationAndType() throws Exception {
        // Three posts a page, so the seed's seven posts take two pages (page 1 adds the 2 sponsored).
        restartServer(seed -> seed.getAsJsonObject("config").addProperty("page_size", 3));
        logIn("rafi@example.com", "secret123");
        // The drawer's "Latest Updates" builds this intent.
        NewsAndEventsActivity news = Robolectric.buildActivity(NewsAndEventsActivity.class,
                new Intent().setClass(context(), NewsAndEventsActivity.class)).setup().get();
        // The list fills asynchronously, so the count is awaited before the exact order is
        // checked.
        waitFor(() -> texts(news, R.id.textViewTitle).size() == 5);
        assertEquals(Arrays.asList("Iftar buffet at Grand Feast Hall", "Buy 1 Get 1 burgers", "Kacchi platter for four",
                "Unlimited pizza Tuesdays", "Street food festival in Uttara"), texts(news, R.id.textViewTitle));

        // 5000 pixels is far past five rows, so the list reaches its end, which is what asks for
        // the next page.
        news.findViewById(R.id.recyclerViewNews).scrollBy(0, 5000);
        waitFor(() -> texts(news, R.id.textViewTitle).size() == 7);
        assertEquals("Ice cream week", texts(news, R.id.textViewTitle).get(6));

        // Banani: its sponsored post and its regular one.
        chooseLocation(news, "Banani");
        // Waiting for exactly two shows the filtered answer replaced the seven unfiltered rows
        // instead of being appended to them.
        waitFor(() -> texts(news, R.id.textViewTitle).size() == 2);
        assertEquals(Arrays.asList("Buy 1 Get 1 burgers", "Unlimited pizza Tuesdays"), texts(news, R.id.textViewTitle));
        // The location tag shows the chosen label in lower case.
        assertEquals("banani", text(news, R.id.textViewLocTagTop));

        // "Buy 1 Get 1" (sent as "buy") in Banani: only the sponsored post, which the new list keeps.
        news.findViewById(R.id.linearLayoutTypeTop).performClick();
        // The type sheet is the dialog the click just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ListView) sheet.findViewById(R.id.listViewPriceRange)).performItemClick(null, 3, 0);
        sheet.findViewById(R.id.textViewDone).performClick();
        waitFor(() -> texts(news, R.id.textViewTitle).size() == 1);
        assertEquals("Buy 1 Get 1 burgers", texts(news, R.id.textViewTitle).get(0));
        // The type tag shows the chosen type's label in lower case, not the value sent to the
        // server.
        assertEquals("buy 1 get 1", text(news, R.id.textViewTypeTop));

        // Clearing drops both filters, so the unfiltered first page of five comes back and the
        // clear row hides again.
        news.findViewById(R.id.linearLayoutClear).performClick();
        waitFor(() -> texts(news, R.id.textViewTitle).size() == 5);
        assertEquals(View.GONE, news.findViewById(R.id.linearLayoutClear).getVisibility());
    }

    /**
     * Checks that a page asked for before a filter, but answered after it, is not added to the
     * filtered list.
     */
    @Test
    public void newsFilteredWhileTheNextPageLoadsShowsOnlyTheFilteredPosts() throws Exception {
        restartServer(seed -> seed.getAsJsonObject("config").addProperty("page_size", 3));
        logIn("rafi@example.com", "secret123");
        NewsAndEventsActivity news = Robolectric.buildActivity(NewsAndEventsActivity.class,
                new Intent().setClass(context(), NewsAndEventsActivity.class)).setup().get();
        waitFor(() -> texts(news, R.id.textViewTitle).size() == 5);
        // Banani is chosen before the second page has come in.
        news.findViewById(R.id.recyclerViewNews).scrollBy(0, 5000);
        chooseLocation(news, "Banani");
        // A count would pass too early if the late page landed first, so the wait looks for an
        // unfiltered title to be gone and a filtered one to be present.
        waitFor(() -> !texts(news, R.id.textViewTitle).contains("Iftar buffet at Grand Feast Hall")
                && texts(news, R.id.textViewTitle).contains("Unlimited pizza Tuesdays"));
        // The exact list proves none of the second page's unfiltered posts slipped in after the
        // filter.
        assertEquals(Arrays.asList("Buy 1 Get 1 burgers", "Unlimited pizza Tuesdays"), texts(news, R.id.textViewTitle));
    }

    @Test
    public void newsPostOpensFromTheListAndCallsAndLinksItsRestaurant() {
        logIn("rafi@example.com", "secret123");
        NewsAndEventsActivity news = Robolectric.buildActivity(NewsAndEventsActivity.class,
                new Intent().setClass(context(), NewsAndEventsActivity.class)).setup().get();
        // Titles arrive asynchronously, so tapping waits for the post's row to exist.
        waitFor(() -> texts(news, R.id.textViewTitle).contains("Iftar buffet at Grand Feast Hall"));
        tap(news.getWindow().getDecorView(), "Iftar buffet at Grand Feast Hall");
        SingleNewsActivity post = next(news, SingleNewsActivity.class);
        // The detail fields fill once the post's answer arrives, so the restaurant name is awaited
        // before the others are read.
        waitFor(() -> text(post, R.id.textViewRestaurant).equals("Grand Feast Hall Gulshan"));
        assertEquals("Iftar buffet at Grand Feast Hall", text(post, R.id.textViewTitle));
        assertEquals("1450", text(post, R.id.appCompatTextViewPrice));
        assertEquals("Gulshan", text(post, R.id.appCompatTextViewLocation));

        // The outlet's phone and its additional contacts; the dialer gets the one picked.
        post.findViewById(R.id.relativeLayoutCall).performClick();
        // Three rows: the outlet's own phone and its two additional contacts.
        ListView numbers = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(3, numbers.getAdapter().getCount());
        // Row 1 is the first additional contact, and the dial intent carries its number as a tel
        // URI.
        numbers.performItemClick(null, 1, 0);
        Intent dial = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:01911000222"), dial.getData());

        post.findViewById(R.id.linearLayoutRestaurant).performClick();
        Intent restaurant = shadowOf(post).getNextStartedActivity();
        // The restaurant id travels as a string extra, not an int.
        assertEquals(RestaurantActivity.class.getName(), restaurant.getComponent().getClassName());
        assertEquals("14", restaurant.getStringExtra("restaurant_id"));

        // A post without a restaurant shows neither row.
        SingleNewsActivity festival = Robolectric.buildActivity(SingleNewsActivity.class,
                new Intent(context(), SingleNewsActivity.class).putExtra("news_id", "5")).setup().get();
        // Post 5 has no restaurant, so once its title shows both the restaurant and call rows are
        // hidden.
        waitFor(() -> text(festival, R.id.textViewTitle).equals("Street food festival in Uttara"));
        assertEquals(View.GONE, festival.findViewById(R.id.linearLayoutRestaurant).getVisibility());
        assertEquals(View.GONE, festival.findViewById(R.id.relativeLayoutCall).getVisibility());

        // A post that cannot be read leaves both rows doing nothing.
        SingleNewsActivity missing = Robolectric.buildActivity(SingleNewsActivity.class,
                new Intent(context(), SingleNewsActivity.class).putExtra("news_id", "999")).setup().get();
        // Id 999 is unknown to the server, which gives the not-found toast.
        waitForToast("Post not found.");
        Dialog shown = ShadowDialog.getLatestDialog();
        missing.findViewById(R.id.linearLayoutRestaurant).performClick();
        missing.findViewById(R.id.relativeLayoutCall).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());
        // The same dialog is still the latest, so the call row opened no picker, and no activity
        // was started.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dealUnlocksByScanningTheOutletsQrCodeAfterThePhoneCheck() throws Exception {
        logIn("rafi@example.com", "secret123");
        // The picture must exist before the scanner starts, since the scanner reads it when it
        // opens.
        qrPicture("VQR-EMBER-GULSHAN-7F3A");
        // The drawer's "Unlock Deals" builds this intent.
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class,
                new Intent().setClass(context(), CheckInActivity.class)).setup().get();
        // The empty-history label means the history answer has arrived and holds no deals.
        waitFor(() -> checkIn.findViewById(R.id.textViewNoHistory).getVisibility() == View.VISIBLE);

        // No number known yet: a number of the wrong form is refused and nothing opens.
        checkIn.findViewById(R.id.buttonCheckIn).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.appCompatEditTextContactNo)).setText("1711111111");
        // Ten digits without the leading 0 are refused; peek checks that no scanner was started
        // without consuming an intent.
        phone.findViewById(R.id.appCompatTextViewSave).performClick();
        assertEquals("Please enter a valid number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(checkIn).peekNextStartedActivity());
        ((EditText) phone.findViewById(R.id.appCompatEditTextContactNo)).setText("01711111111");
        // Eleven digits starting 01 are accepted and start the scanner, which scan then picks up.
        phone.findViewById(R.id.appCompatTextViewSave).performClick();

        scan(checkIn);
        // dialogText returns null while no dialog is shown, so the constant is compared against
        // it, not the other way round.
        waitFor(() -> "Congratulations!".equals(dialogText(R.id.appCompatTextViewTitle)));
        assertEquals("Free dessert with any steak", dialogText(R.id.appCompatTextViewMsg));
        // A deal unlocked just now starts the hour's countdown and adds one history row for its
        // outlet.
        waitFor(() -> checkIn.findViewById(R.id.linearLayoutTimer).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Steak deal at Ember Grill Gulshan"), texts(checkIn, R.id.textViewFeed));
    }

    @Test
    public void dealCooldownRefusesScansForAnHourOnTheAppAndOnTheServer() throws Exception {
        logIn("rafi@example.com", "secret123");
        // The picture holds a different outlet's code from the one checked in below, so the later
        // refusal comes from the cooldown, not from repeating the same code.
        qrPicture("VQR-SLICE-BANANI-21C9");
        // The check-in is recorded straight on the server, so the screen opens with a deal from
        // just now in its history.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "/promooutletuserlog?api_token=token-rafi").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"secret_value\":\"VQR-EMBER-GULSHAN-7F3A\",\"phone_number\":\"01711111111\"}".getBytes(StandardCharsets.UTF_8));
        }
        // 200 confirms the server stored the check-in before the screen reads it.
        assertEquals(200, post.getResponseCode());

        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class,
                new Intent().setClass(context(), CheckInActivity.class)).setup().get();
        waitFor(() -> checkIn.findViewById(R.id.linearLayoutTimer).getVisibility() == View.VISIBLE);
        // A deal started moments ago leaves 59 or 60 minutes on the countdown.
        assertTrue(Integer.parseInt(text(checkIn, R.id.appCompatTextViewMinute)) >= 59);
        checkIn.findViewById(R.id.buttonCheckIn).performClick();
        // While the timer runs the scan button only shows this toast.
        assertEquals("Sorry, scanning is disabled until the current deal expires.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(checkIn).peekNextStartedActivity());

        // An hour later (the clock moved on at once, so the countdown does not tick 3600 times) the
        // app lets the scan through with the number from the history, and the server, whose clock
        // has not moved, refuses it.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // Idling the main looper runs the countdown's pending work at the moved clock, which ends
        // it and hides the timer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, checkIn.findViewById(R.id.linearLayoutTimer).getVisibility());
        // No phone dialog is expected here, because the number comes from the history, so the
        // click goes straight to the scanner.
        checkIn.findViewById(R.id.buttonCheckIn).performClick();
        scan(checkIn);
        waitFor(() -> "Error!".equals(dialogText(R.id.appCompatTextViewTitle)));
        // The server still counts the earlier check-in as recent and answers with its remaining
        // wait.
        assertTrue(dialogText(R.id.appCompatTextViewMsg).startsWith("You can check in again in"));
    }

    @Test
    public void promoCodesRedeemFromTheDialogAndFromALink() {
        logIn("rafi@example.com", "secret123");
        // The drawer's "Promo Code" builds this intent.
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class,
                new Intent().setClass(context(), PromoActivity.class)).setup().get();
        // The screen's button opens the code dialog, and the dialog's own submit button has the
        // same id.
        promo.findViewById(R.id.buttonSubmitPromo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPromo)).setText("WELCOME50");
        dialog.findViewById(R.id.buttonSubmitPromo).performClick();
        waitFor(() -> texts(promo, R.id.textViewTitle).equals(Arrays.asList("Welcome offer")));
        assertEquals("Promo code applied: Welcome offer", ShadowToast.getTextOfLatestToast());
        // A code the server accepts dismisses the dialog and adds its offer to the list.
        assertFalse(dialog.isShowing());

        // The manifest sends valrilia://app/promo?code=... here; the dialog opens with the code.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valrilia://app/promo?code=EIDFEAST"));
        // Resolving through the package manager checks that the manifest's intent filter routes
        // the link here.
        assertEquals(PromoActivity.class.getName(),
                context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        PromoActivity linked = Robolectric.buildActivity(PromoActivity.class, link).setup().get();
        // Opening from the link shows the dialog at once, filled with the code query value.
        Dialog linkDialog = ShadowDialog.getLatestDialog();
        assertEquals("EIDFEAST", ((EditText) linkDialog.findViewById(R.id.editTextPromo)).getText().toString());
        linkDialog.findViewById(R.id.buttonSubmitPromo).performClick();
        waitFor(() -> texts(linked, R.id.textViewTitle).size() == 2);
        // Both offers are listed after the second redemption; containsAll leaves their order
        // unchecked.
        assertTrue(texts(linked, R.id.textViewTitle).containsAll(Arrays.asList("Welcome offer", "Eid Feast")));

        // A refused code keeps the dialog open with the server's reason.
        linked.findViewById(R.id.buttonSubmitPromo).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        ((EditText) refused.findViewById(R.id.editTextPromo)).setText("OLDDEAL");
        refused.findViewById(R.id.buttonSubmitPromo).performClick();
        // The toast carries the server's reason, and the dialog stays open so the code can be
        // retried.
        waitForToast("This promo code has expired.");
        assertTrue(refused.isShowing());
        // Leaving a screen that a link opened goes to the start.
        linked.onBackPressed();
        // Because a link opened this screen, back starts SplashActivity instead of returning to
        // whatever screen was below.
        assertEquals(SplashActivity.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());

        // A link without a code: the button opens an empty dialog, and back goes to the start.
        PromoActivity bare = Robolectric.buildActivity(PromoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("valrilia://app/promo"))).setup().get();
        // Without a code query there is nothing to prefill, and the dialog only opens when the
        // button is tapped.
        bare.findViewById(R.id.buttonSubmitPromo).performClick();
        assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextPromo)).getText().toString());
        bare.onBackPressed();
        // A bare link still counts as opened from a link, so back again goes to SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(bare).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftCardGoesFromTheSocialScreenThroughTheWizardToTheSuccessPage() {
        logIn("rafi@example.com", "secret123");
        // The drawer's "Social" builds this intent; its menu opens the gift card wizard.
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class,
                new Intent().setClass(context(), SocialActivity.class)).setup().get();
        // Idling lets the posted work that fills the toolbar's menu run before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((android.widget.Toolbar) social.findViewById(R.id.toolbarSocial)).getMenu();
        assertEquals("Send a Gift Card", menu.getItem(0).getTitle().toString());
        // Triggering the first item's action opens the wizard, which next then picks up.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        GiftsActivity gifts = next(social, GiftsActivity.class);

        gifts.findViewById(R.id.cardViewEcard).performClick();
        gifts.findViewById(R.id.textViewNext).performClick();
        // The amount page's four tiles come from the server, so they are awaited before one is
        // tapped.
        waitFor(() -> texts(gifts, R.id.textViewGridAmount).size() == 4);
        // The text matches the 1000 tile's label exactly, including its leading characters.
        tap(gifts.getWindow().getDecorView(), "\u200E\u09F31000");
        gifts.findViewById(R.id.textViewNext).performClick();
        // The sender's name is prefilled from the logged-in account.
        assertEquals("Rafi Ahmed", text(gifts, R.id.editTextName));
        ((EditText) gifts.findViewById(R.id.editTextPhone)).setText("01711111111");
        ((EditText) gifts.findViewById(R.id.editTextFriendName)).setText("Nadia Islam");
        ((EditText) gifts.findViewById(R.id.editTextFriendEmail)).setText("nadia@example.com");
        gifts.findViewById(R.id.textViewNext).performClick();

        // Payment: an e-card is paid by bKash only.
        assertEquals(3, ((NonSwipeableViewPager) gifts.findViewById(R.id.viewPagerGift)).getCurrentItem());
        assertEquals("Please pay 1000BDT to 01711111111 using bKash.", text(gifts, R.id.textViewSelected));
        // Cash on delivery is only invisible, not gone, for an e-card, so the layout keeps its
        // space.
        assertEquals(View.INVISIBLE, gifts.findViewById(R.id.radioButtonCod).getVisibility());
        gifts.findViewById(R.id.radioButtonBkash).performClick();
        ((EditText) gifts.findViewById(R.id.editTextBkashTransNo)).setText("8N7A6D5C4B");
        // Paying needs the id from the order sent when the details page was left, so its answer is
        // awaited first.
        waitForGiftOrder(gifts);
        gifts.findViewById(R.id.textViewNext).performClick();
        waitFor(() -> withText(gifts.getWindow().getDecorView(), "Order placed") != null);
        assertEquals("Thank you! Your payment was received and your gift order is confirmed.", ShadowToast.getTextOfLatestToast());
        // The success page hides the Next button, so the wizard cannot go further.
        assertEquals(View.GONE, gifts.findViewById(R.id.relativeLayoutNextButton).getVisibility());
    }

    @Test
    public void giftWizardRefusesABadEmailAndAPaymentWithoutTransactionIdAndAsksBeforeLeaving() {
        logIn("rafi@example.com", "secret123");
        // The Social screen's menu builds this intent.
        GiftsActivity gifts = open(GiftsActivity.class);
        gifts.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back from any page asks first, because leaving drops everything entered.
        assertEquals("Are you sure you want to exit Gift menu ? All your given data will be lost.", shadowOf(leave).getMessage().toString());
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button keeps the wizard open.
        assertFalse(gifts.isFinishing());

        gifts.findViewById(R.id.cardViewEcard).performClick();
        gifts.findViewById(R.id.textViewNext).performClick();
        waitFor(() -> texts(gifts, R.id.textViewGridAmount).size() == 4);
        // The amount page is passed here without tapping a tile.
        gifts.findViewById(R.id.textViewNext).performClick();
        ((EditText) gifts.findViewById(R.id.editTextFriendName)).setText("Nadia Islam");
        ((EditText) gifts.findViewById(R.id.editTextFriendEmail)).setText("nadia@example");
        ((EditText) gifts.findViewById(R.id.editTextPhone)).setText("01711111111");
        gifts.findViewById(R.id.textViewNext).performClick();
        NonSwipeableViewPager pages = gifts.findViewById(R.id.viewPagerGift);
        // An email without a dot after the at sign keeps the wizard on the details page, with the
        // validity toast.
        assertEquals(2, pages.getCurrentItem());
        assertEquals(context().getString(R.string.validity_msg), ShadowToast.getTextOfLatestToast());

        ((EditText) gifts.findViewById(R.id.editTextFriendEmail)).setText("nadia@example.com");
        gifts.findViewById(R.id.textViewNext).performClick();
        assertEquals(3, pages.getCurrentItem());
        // Clearing toasts first ensures the next assertion sees a toast from the payment check,
        // not the earlier details check.
        ShadowToast.reset();
        gifts.findViewById(R.id.radioButtonBkash).performClick();
        gifts.findViewById(R.id.textViewNext).performClick();
        assertEquals(context().getString(R.string.validity_msg), ShadowToast.getTextOfLatestToast());
        // With bKash chosen but no transaction id, the hidden progress bar shows no payment was
        // sent.
        assertEquals(View.GONE, gifts.findViewById(R.id.progressBarGift).getVisibility());
    }

    @Test
    public void paperbackGiftNeedsAnAddressAndThenPaysOnDeliveryWithoutTransactionIdAndTheNextWizardStartsOnAnEcard() {
        logIn("rafi@example.com", "secret123");
        ActivityController<GiftsActivity> wizard =
                Robolectric.buildActivity(GiftsActivity.class, new Intent(context(), GiftsActivity.class)).setup();
        GiftsActivity gifts = wizard.get();
        gifts.findViewById(R.id.cardViewPaperback).performClick();
        gifts.findViewById(R.id.textViewNext).performClick();
        waitFor(() -> texts(gifts, R.id.textViewGridAmount).size() == 4);
        gifts.findViewById(R.id.textViewNext).performClick();
        // A paperback card hides the friend's name and email, leaving the sender's phone and the
        // address.
        assertEquals(View.GONE, gifts.findViewById(R.id.linearLayoutFriendDetails).getVisibility());
        ((EditText) gifts.findViewById(R.id.editTextPhone)).setText("01711111111");
        gifts.findViewById(R.id.textViewNext).performClick();
        NonSwipeableViewPager pages = gifts.findViewById(R.id.viewPagerGift);
        assertEquals(2, pages.getCurrentItem());
        // A phone alone is refused, because a paperback card needs a delivery address.
        assertEquals(context().getString(R.string.validity_msg), ShadowToast.getTextOfLatestToast());

        ((EditText) gifts.findViewById(R.id.editTextAddress)).setText("House 12, Road 5, Banani");
        gifts.findViewById(R.id.textViewNext).performClick();
        assertEquals(3, pages.getCurrentItem());
        // Cash on delivery is offered for a paperback card, unlike an e-card.
        assertEquals(View.VISIBLE, gifts.findViewById(R.id.radioButtonCod).getVisibility());
        gifts.findViewById(R.id.radioButtonCod).performClick();
        // The payment page repeats the address typed on the details page.
        assertEquals("House 12, Road 5, Banani", text(gifts, R.id.textViewDeliveryAddress));
        waitForGiftOrder(gifts);
        gifts.findViewById(R.id.textViewNext).performClick();
        waitFor(() -> withText(gifts.getWindow().getDecorView(), "Order placed") != null);
        // Cash on delivery needs no transaction id, and its toast differs from the bKash one.
        assertEquals("Thank you! Your gift order is confirmed; you pay on delivery.", ShadowToast.getTextOfLatestToast());

        // Destroying the first wizard before opening another checks that a new wizard does not
        // inherit the paperback choice.
        wizard.pause().stop().destroy();
        GiftsActivity again = open(GiftsActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.imageViewTickEcard).getVisibility());
        // The new wizard starts with the e-card ticked and the paperback tick hidden.
        assertEquals(View.GONE, again.findViewById(R.id.imageViewTickPaperback).getVisibility());
    }

    /** A gift order or payment answered as done but without the order's id or message is reported unread, not as done. */
    @Test
    public void giftOrderAnswerWithoutItsIdOrMessageIsNotTakenForDone() throws Exception {
        logIn("rafi@example.com", "secret123");
        // The answer has a 200 status code but no order id or message, the case the listener must
        // treat as unread.
        HttpServer bare = answering(200, "application/json", "{\"status_code\": 200}");
        try {
            // Each call is expected to reach exactly one of the three callbacks, so the list's
            // size counts answers and its contents record which one ran.
            List<String> heard = new ArrayList<>();
            GiftApi orders = new GiftApi(context());
            orders.setGiftListener(new PairResultCallback() {
                @Override public void onError(String message) { heard.add("refused"); }
                @Override public void onSuccess(String tag, String value) { heard.add("done"); }
                @Override public void onFailure(String message) { heard.add("unread"); }
            });
            orders.submitGift("rafi@example.com", "01711111111", "ecard", "", "", "Nadia Islam", "nadia@example.com", "1000");
            // The second call waits for the first answer so the two cannot interleave.
            waitFor(() -> heard.size() == 1);
            orders.payGift("rafi@example.com", "01711111111", "ecard", "bkash", "", "Nadia Islam", "nadia@example.com", "1000", "8N7A6D5C4B", "1");
            waitFor(() -> heard.size() == 2);
            // Both the order and the payment answer are reported as unread, neither as done nor
            // refused.
            assertEquals(Arrays.asList("unread", "unread"), heard);
        } finally {
            // The extra server is stopped even when an assertion fails, with no delay for
            // exchanges still open.
            bare.stop(0);
        }
    }

    /** Picks the location in the news screen's location sheet and applies it. */
    private static void chooseLocation(NewsAndEventsActivity news, String label) {
        // The location sheet is the dialog this click opens.
        news.findViewById(R.id.linearLayoutLocTagTop).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView locations = (ListView) sheet.findViewById(R.id.listViewFirstNav);
        // The loop does not stop at a match, so every row with the label is clicked; with no match
        // nothing is clicked and Done applies the sheet's current choice.
        for (int i = 0; i < locations.getAdapter().getCount(); i++) {
            if (((Category) locations.getAdapter().getItem(i)).getLabel().equals(label)) {
                locations.performItemClick(null, i, 0);
            }
        }
        // Done applies the selection and closes the sheet; a row click alone does not filter.
        sheet.findViewById(R.id.textViewDone).performClick();
    }

    /** Writes a QR picture of the secret and names it to the scanner's stand-in. */
    private static void qrPicture(String secret) throws Exception {
        // The QR code is encoded into a 300 by 300 grid of modules so the picture maps one module
        // cell to one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(secret, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set modules become black pixels and the rest white, giving the contrast a
                // decoder needs.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // A fresh temporary file per call keeps tests from sharing a picture, and it is removed
        // when the JVM exits.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        // The scanner reads the picture from this path; clearScannerImage unsets it after the
        // test.
        System.setProperty("scanner.image", file.getPath());
    }

    /** Opens the scanner the check-in screen started, lets it read the picture and hands its result back. */
    private static void scan(CheckInActivity checkIn) {
        // The camera permission is granted first so the scanner goes straight to reading instead
        // of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scanner is the activity the check-in screen started last.
        QrCodeScannerActivity scanner = next(checkIn, QrCodeScannerActivity.class);
        // Finishing means the scanner has set its result.
        waitFor(scanner::isFinishing);
        // Feeding the scanner's code and intent back to the check-in screen completes the round
        // trip the real system would make.
        shadowOf(checkIn).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The gift order that leaving the details page sends has its answer (the id the payment goes to). */
    private static void waitForGiftOrder(GiftsActivity gifts) {
        waitFor(() -> {
            try {
                // loggerData is private, so it is read by reflection; it holds an empty string
                // until the order's answer is stored.
                java.lang.reflect.Field field = GiftsActivity.class.getDeclaredField("loggerData");
                field.setAccessible(true);
                // A null field also ends the wait, because the empty string never equals null.
                return !"".equals(field.get(gifts));
            } catch (ReflectiveOperationException e) {
                // A missing or unreadable field fails the test at once instead of waiting until
                // the timeout.
                throw new AssertionError(e);
            }
        });
    }

    private static String dialogText(int id) {
        // Null when no dialog has been shown yet, which callers compare against a constant.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog without a view of this id also gives null instead of throwing.
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The texts of the shown views with this id, in screen order. */
    private static List<String> texts(Activity activity, int id) {
        // Searches the activity's whole decor view, so rows in any part of the screen are
        // included.
        return texts(activity.getWindow().getDecorView(), id);
    }
}
