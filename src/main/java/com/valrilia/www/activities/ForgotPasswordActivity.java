/*
 * Lets a user request a password reset link by e-mail. onCreate wires a back button that closes
 * the screen and a confirm button that, when online, checks the typed address with isValidEmail
 * and then passes it to UserAccountManager.resetPassword. The answer comes back through the
 * ActionCallback registered on that same manager. It either shows a blocking dialog that closes
 * the screen or shows the returned message as a toast.
 */
package com.valrilia.www.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.api2.UserAccountManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends AppCompatActivity {

    EditText emailEditText;
    TextView confirmButton;
    String email;
    ImageButton backButton;
    UserAccountManager dataService;
    ConnectionHelper connectionHelper;

    public boolean isValidEmail(String target) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
       // Wrapping the base context with Calligraphy lets the custom fonts from the layouts be
       // applied to inflated views.
       super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar makes getSupportActionBar return null, and the catch lets
        // the screen carry on in that case.
        try {
            actionBar.hide();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        getWindow().setBackgroundDrawableResource(R.drawable.bg);

        // Both helpers must exist before the click listeners and the reset listener below use
        // them.
        connectionHelper = new ConnectionHelper(this);
        dataService = new UserAccountManager(this);

        backButton = (ImageButton) findViewById(R.id.imageButtonForgotPassBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emailEditText = (EditText) findViewById(R.id.editTextForgotPasswordEmail);

        confirmButton = (TextView) findViewById(R.id.imageButtonForgotPassConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An offline tap only shows the connection snackbar; nothing is read or sent.
                if (connectionHelper.isConnected()) {
                    // The text is read at tap time, so each tap validates what is currently typed.
                    email = emailEditText.getText().toString();

                    // An empty or malformed address stops here with a short toast, and no request
                    // is made.
                    if (email.equals("") || !isValidEmail(email)) {
                        Toast.makeText(view.getContext(), "Please enter a valid email", Toast.LENGTH_SHORT).show();
                    } else {
                        dataService.resetPassword(email);
                    }
                } else {
                    connectionHelper.showSnackbar();
                }
            }
        });

        // UserAccountManager reports success through onError and refusals through onSuccess.
        dataService.setResetPasswordListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                // The dialog can't be dismissed with back or an outside tap, so the only way out
                // is its button, which closes this screen.
                new AlertDialog.Builder(ForgotPasswordActivity.this)
                        .setTitle("Password Reset Link Sent")
                        .setMessage("Looks like you've gulped down your password with all that food."
                                + " Not to worry, there should be a surprise in your e-mail. Hint: It's your password reset link.")
                        .setIcon(R.drawable.black_valrilia)
                        .setCancelable(false)
                        .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                               finish();
                            }
                        })
                        .show();
            }

            @Override
            public void onSuccess(String message) {
                // The message is shown as is, and the screen stays open so the address can be
                // entered again.
                Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_LONG).show();
            }

            // An unreadable answer shows nothing here; only refusals reach the user.
            @Override
            public void onFailure(String message) {

            }
        });
    }
}
