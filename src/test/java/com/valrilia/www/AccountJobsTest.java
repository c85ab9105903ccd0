package com.valrilia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.activities.ChangePasswordActivity;
import com.valrilia.www.activities.DashboardActivity;
import com.valrilia.www.activities.ForgotPasswordActivity;
import com.valrilia.www.activities.LoginActivity;
import com.valrilia.www.activities.RegisterActivity;
import com.valrilia.www.activities.SplashActivity;
import com.valrilia.www.activities.UserEntryActivity;
import com.valrilia.www.firebase.MyFirebaseInstanceIDService;
import com.valrilia.www.helpers.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The start and the account jobs on the stand-in server, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppRun {

    // ------------------------------------------------------------------ jobs

    @Test
    public void startRoutesBySession() {
        assertEquals(SplashActivity.class.getName(), launcher().getComponent().getClassName());
        next(launch(new Intent()), UserEntryActivity.class);

        logIn("rafi@example.com", "secret123");
        int dialogs = ShadowDialog.getShownDialogs().size();
        next(launch(new Intent()), DashboardActivity.class);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // the refresh is silent
    }

    @Test
    public void logInWithEmail() {
        UserEntryActivity entry = next(launch(new Intent()), UserEntryActivity.class);
        entry.findViewById(R.id.imageButtonLoginValrilia).performClick();
        LoginActivity login = next(entry, LoginActivity.class);
        assertEquals("Email", ((EditText) login.findViewById(R.id.editTextLoginName)).getHint().toString());
        logInOn(login, "rafi@example.com", "secret123");
        DashboardActivity dashboard = next(login, DashboardActivity.class);
        assertEquals("Rafi Ahmed", ((TextView) drawer(dashboard).findViewById(R.id.textViewNavHeaderName)).getText().toString());

        // The next visit offers the e-mail typed before.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView email = again.findViewById(R.id.editTextLoginName);
        assertEquals("rafi@example.com", email.getAdapter().getItem(0));
    }

    @Test
    public void logInWithFacebook() {
        System.setProperty("facebook.access.token", "fb-token-tanvir");
        try {
            UserEntryActivity entry = next(launch(new Intent()), UserEntryActivity.class);
            entry.findViewById(R.id.imageButtonLoginFacebook).performClick();
            DashboardActivity dashboard = next(entry, DashboardActivity.class);
            assertEquals("Tanvir Hasan", ((TextView) drawer(dashboard).findViewById(R.id.textViewNavHeaderName)).getText().toString());

            // A Facebook user has no password to change.
            tapDrawer(dashboard, 16);
            assertEquals("You are logged in as Facebook user", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(dashboard).getNextStartedActivity());
        } finally {
            System.clearProperty("facebook.access.token");
        }
    }

    @Test
    public void registerThenLogIn() throws Exception {
        UserEntryActivity entry = next(launch(new Intent()), UserEntryActivity.class);
        entry.findViewById(R.id.imageButtonSignUp).performClick();
        RegisterActivity register = next(entry, RegisterActivity.class);
        fillRegistration(register, "Mitu Rahman", "mitu@example.com", "mitu", "mitu1234", "mitu1234");
        register.findViewById(R.id.imageButtonRegister).performClick();
        pressYes(dialogTitled("One Last Step Away"));
        LoginActivity login = next(register, LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("isItComingFromRegistration", false));

        // The user opens the activation mail's link, then logs in with the new account.
        followMailLink("-activation-mitu@example.com", "");
        logInOn(login, "mitu@example.com", "mitu1234");
        DashboardActivity dashboard = next(login, DashboardActivity.class);
        // The drawer shows the new user (and the server's default picture).
        assertEquals("@mitu", ((TextView) drawer(dashboard).findViewById(R.id.textViewNavHeaderUserName)).getText().toString());
    }

    @Test
    public void resendVerificationMail() throws Exception {
        // As RegisterActivity opens the login screen after a sign-up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(context(), LoginActivity.class)
                .putExtra("isItComingFromRegistration", true).putExtra("userid", "4")).setup().get();
        View resend = login.findViewById(R.id.textViewResend);
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("sumaiya@example.com");
        pressYes(dialog);
        waitForToast("Verification mail sent!");

        followMailLink("resend-activation-sumaiya@example.com", "");
        assertEquals("Successful", logIn("sumaiya@example.com", "secret123"));
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textViewForgotPass).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        ((EditText) forgot.findViewById(R.id.editTextForgotPasswordEmail)).setText("rafi@example.com");
        forgot.findViewById(R.id.imageButtonForgotPassConfirm).performClick();
        pressYes(dialogTitled("Password Reset Link Sent"));
        assertTrue(forgot.isFinishing());

        // The mail's link sets the new password, which then logs in.
        followMailLink("password-reset-rafi@example.com", "&password=fresh4321");
        assertEquals("Successful", logIn("rafi@example.com", "fresh4321"));
    }

    @Test
    public void changePassword() {
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = dashboard();
        tapDrawer(dashboard, 16);
        ChangePasswordActivity change = next(dashboard, ChangePasswordActivity.class);
        fillPasswords(change, "secret123", "changed123", "changed123");
        change.findViewById(R.id.buttonChangePassConfirm).performClick();
        pressYes(dialogTitled("Password Changed"));
        assertTrue(change.isFinishing());
        assertEquals("Successful", logIn("rafi@example.com", "changed123"));
    }

    @Test
    public void logOut() {
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = dashboard();
        String token = new UserPreferences(context()).getToken();
        tapDrawer(dashboard, 17);
        next(dashboard, UserEntryActivity.class);
        assertTrue(dashboard.isFinishing());
        assertFalse(new UserPreferences(context()).isLoggedIn());
        assertEquals(401, status("/user/1/detail?api_token=" + token)); // the server let the token go
    }

    @Test
    public void pushTokenRegistration() {
        logIn("rafi@example.com", "secret123");
        dashboard(); // its receiver hears the token while it is in front
        assertEquals(0, new UserPreferences(context()).getLastInstanceId());
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        waitFor(() -> new UserPreferences(context()).getLastInstanceId() != 0);
    }

    @Test
    public void exitConfirmationOnBack() {
        logIn("rafi@example.com", "secret123");
        DashboardActivity dashboard = dashboard();
        find(dashboard.findViewById(R.id.toolbarDashboard), ImageButton.class).performClick();
        View panel = (View) drawer(dashboard).getParent();
        assertEquals(View.VISIBLE, panel.getVisibility());
        dashboard.onBackPressed(); // an open drawer closes first
        assertEquals(View.GONE, panel.getVisibility());

        dashboard.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
        pressYes(dialog);
        assertTrue(dashboard.isFinishing());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void formChecksShowTheirMessagesAndSendNothing() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegistration(register, "", "mitu@example", "mit", "", "");
        register.findViewById(R.id.imageButtonRegister).performClick();
        assertEquals("Please Enter your name ", error(register, R.id.editTextName));
        assertEquals("Please enter valid Email ID ", error(register, R.id.editTextEmail));
        assertEquals("Must be at least 4 chars", error(register, R.id.editTextUsername));
        assertEquals("Password field is empty", error(register, R.id.editTextRetypePassword));
        String[][] passwords = {{"mitu1", "mitu1", "Password is less than 6 characters"},
                {"mitu1234", "mitu4321", "Password does not match"}};
        for (String[] attempt : passwords) {
            fillRegistration(register, "Mitu Rahman", "mitu@example.com", "mitu", attempt[0], attempt[1]);
            register.findViewById(R.id.imageButtonRegister).performClick();
            assertEquals(attempt[2], error(register, R.id.editTextRetypePassword));
        }

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextLoginName)).setText("rafi@example");
        ((EditText) login.findViewById(R.id.editTextLoginPassword)).setText("12345");
        login.findViewById(R.id.imageButton).performClick();
        assertEquals("Invalid email format", error(login, R.id.editTextLoginName));
        assertEquals("Password too small", error(login, R.id.editTextLoginPassword));

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.editTextForgotPasswordEmail)).setText("rafi@example");
        forgot.findViewById(R.id.imageButtonForgotPassConfirm).performClick();
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        // Each request shows its progress dialog first: none was sent.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        logIn("rafi@example.com", "secret123");
        int dialogs = ShadowDialog.getShownDialogs().size();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        fillPasswords(change, "secret123", "changed123", "changed321");
        change.findViewById(R.id.buttonChangePassConfirm).performClick();
        assertEquals("Incorrect Info. Try again...", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusedLogInAndSignUpStayWithTheServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logInOn(login, "rafi@example.com", "wrong-password");
        waitForToast("The email address or password you entered is not valid.");
        logInOn(login, "sumaiya@example.com", "secret123");
        dialogTitled("One Last Step Away");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new UserPreferences(context()).isLoggedIn());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegistration(register, "Rafi Again", "rafi@example.com", "rafi", "secret123", "secret123");
        register.findViewById(R.id.imageButtonRegister).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("taken"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void refusedPasswordRequestsAndFailedLogOutKeepTheUser() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.editTextForgotPasswordEmail)).setText("nobody@example.com");
        forgot.findViewById(R.id.imageButtonForgotPassConfirm).performClick();
        waitForToast("We can't find a user with that e-mail address.");
        assertFalse(forgot.isFinishing());

        logIn("rafi@example.com", "secret123");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        fillPasswords(change, "not-my-password", "changed123", "changed123");
        change.findViewById(R.id.buttonChangePassConfirm).performClick();
        waitForToast("The current password is incorrect.");
        assertFalse(change.isFinishing());

        DashboardActivity dashboard = dashboard();
        server.stop();
        tapDrawer(dashboard, 17);
        waitForToast("Couldn't log out from server!");
        assertTrue(new UserPreferences(context()).isLoggedIn());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    private static void logInOn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.editTextLoginName)).setText(email);
        ((EditText) login.findViewById(R.id.editTextLoginPassword)).setText(password);
        login.findViewById(R.id.imageButton).performClick();
    }

    private static void fillRegistration(Activity register, String name, String email, String username, String password, String retype) {
        ((EditText) register.findViewById(R.id.editTextName)).setText(name);
        ((EditText) register.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) register.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) register.findViewById(R.id.editTextPassword)).setText(password);
        ((EditText) register.findViewById(R.id.editTextRetypePassword)).setText(retype);
    }

    private static void fillPasswords(Activity change, String old, String fresh, String retype) {
        ((EditText) change.findViewById(R.id.editTextOldPass)).setText(old);
        ((EditText) change.findViewById(R.id.editTextNewPass)).setText(fresh);
        ((EditText) change.findViewById(R.id.editTextnewPassAgain)).setText(retype);
    }

    private static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    private static AlertDialog dialogTitled(String title) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's positive button; the dialog hands the press on through the main looper. */
    private static void pressYes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the link of the newest mail whose file name holds the given part, as the user's mail reader would. */
    private void followMailLink(String namePart, String query) throws Exception {
        File[] mails = server.mailDir().listFiles((dir, name) -> name.contains(namePart));
        Arrays.sort(mails);
        String text = new String(Files.readAllBytes(mails[mails.length - 1].toPath()), "UTF-8");
        String link = text.substring(text.indexOf("http")).trim();
        assertEquals(200, status(new URL(link + query)));
    }

    private int status(String endpoint) {
        try {
            return status(new URL(server.baseUrl() + endpoint));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int status(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            in.readAllBytes();
        }
        return code;
    }
}
