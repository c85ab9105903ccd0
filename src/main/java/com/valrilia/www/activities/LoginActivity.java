/*
 * Lets a user sign in with email and password, offers to resend the verification mail, and opens
 * the dashboard once the account manager reports a login. onCreate first wires views and helpers,
 * then click listeners and account callbacks, then the delayed resend link and the remembered
 * emails, so each later step finds the fields the earlier ones set. A login tap checks
 * connectivity and the form, stores the email in the on-disk list that feeds the autocomplete, and
 * hands the credentials to the account manager. That manager's callbacks then choose between the
 * dashboard, a dialog and a toast. The local broadcast receiver is registered only between
 * onResume and onPause.
 */
package com.valrilia.www.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valrilia.R;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.firebase.RegistrationReceiver;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.ObjectFileStore;
import com.valrilia.www.helpers.RegistrationForm;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.api2.UserAccountManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {
    /**
     * Key under which the list of remembered emails is both read and written through
     * ObjectFileStore, so load and save must use the same key.
     */
    private static String emailEntriesKey = "email_entries";
    /**
     * Log tag used when the remembered-email list cannot be read.
     */
    private static String storageErrorTag = "internal_storage_error";
    ImageButton loginButton;
    AppCompatEditText passwordField;
    AppCompatAutoCompleteTextView emailField;
    ImageButton backButton;
    TextView forgotPasswordView;
    TextView resendView;
    UserPreferences statusHelper;
    ConnectionHelper networkChecker;
    RegistrationForm inputValidator;
    BroadcastReceiver registrationReceiver;
    UserAccountManager accountService;
    String email;
    String password;
    int userId;
    /**
     * Read from the launching intent and false when the extra is absent; when true, the resend
     * link appears after a delay.
     */
    Boolean fromRegistration;
    List<String> pendingEntries;
    /**
     * Starts empty, is replaced by the loaded list in loadSavedEmails, and saveEmailEntry extends
     * it before each login request.
     */
    List<String> savedEmails;

    /**
     * A missing action bar throws here, and the exception is only printed, so the screen still
     * opens.
     */
    private void hideActionBar() {
        try {
            this.getSupportActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the layout's views and builds the helpers that the listeners and callbacks use. It
     * must run before initListeners, initCallbacks and loadSavedEmails, which read these fields.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.imageButtonLoginBack);
        forgotPasswordView = (TextView) findViewById(R.id.textViewForgotPass);
        resendView = (TextView) findViewById(R.id.textViewResend);
        loginButton = (ImageButton) findViewById(R.id.imageButton);
        emailField = (AppCompatAutoCompleteTextView) findViewById(R.id.editTextLoginName);
        passwordField = (AppCompatEditText) findViewById(R.id.editTextLoginPassword);

        networkChecker = new ConnectionHelper(this);
        statusHelper = new UserPreferences(this);
        inputValidator = new RegistrationForm();
        registrationReceiver = new RegistrationReceiver(this);
        accountService = new UserAccountManager(this);
        pendingEntries = new ArrayList<>();
        savedEmails = new ArrayList<>();
        fromRegistration = getIntent().getBooleanExtra("isItComingFromRegistration", false);
        try {
            // Integer.valueOf throws on a missing (null) or non-numeric extra. So "42" gives 42,
            // while no extra or "abc" falls back to 0.
            userId = Integer.valueOf(getIntent().getStringExtra("userid"));
        } catch (Exception e) {
            e.printStackTrace();
            userId = 0;
        }
    }

    /**
     * Actions that reach the server check connectivity first; when offline they show a snackbar
     * and send nothing.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button goes to the entry screen and finishes this one, the same as
                // onBackPressed.
                startActivity(new Intent(v.getContext(), UserEntryActivity.class));
                finish();
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), ForgotPasswordActivity.class));
            }
        });

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkChecker.isConnected()) {
                    showResendDialog();
                } else {
                    networkChecker.showSnackbar();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkChecker.isConnected()) {
                    inputValidator.setEmail(emailField);
                    inputValidator.setPassword(passwordField);
                    // When both checks fail, both errors are set at once, so one tap shows both.
                    // Otherwise only the failing field is marked, and nothing is sent until both
                    // pass.
                    if (!inputValidator.isEmailValid() && !inputValidator.isPasswordValid()) {
                        emailField.setError("Invalid email format");
                        passwordField.setError("Password too small");
                    } else if (!inputValidator.isEmailValid()) {
                        emailField.setError("Invalid email format");
                    } else if (!inputValidator.isPasswordValid()) {
                        passwordField.setError("Password too small");
                    } else {
                        // Values are trimmed only after validation has passed on the raw fields.
                        // The trimmed email is the one that gets remembered and sent.
                        email = emailField.getText().toString().trim();
                        password = passwordField.getText().toString().trim();
                        // The email is stored before the request, so it is remembered even if the
                        // login is then refused or fails.
                        saveEmailEntry();
                        accountService.login(email, password);
                    }
                } else {
                    networkChecker.showSnackbar();
                }
            }
        });
    }

    /**
     * Asks for an email in a small dialog and passes the text, untrimmed, to the account manager.
     * The outcome comes back through the resend callback set in initCallbacks.
     */
    private void showResendDialog() {
        final AppCompatEditText emailInput = new AppCompatEditText(this);
        new android.support.v7.app.AlertDialog.Builder(this).setTitle("Resend verification mail")
                .setMessage("Please enter the email for resending account verification mail!").setView(emailInput)
                .setPositiveButton("Resend", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                accountService.resendVerificationMail(emailInput.getText().toString());
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }).show();
    }

    /**
     * Registers the outcome handlers on the account manager. They must be in place before the
     * listeners can issue a login or resend request.
     */
    private void initCallbacks() {
        // UserAccountManager reports success through onError and refusals through onSuccess.
        accountService.setLoginListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                // Register the device for push notifications once a token is available
                String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                if (firebaseToken != null && !firebaseToken.equals("")) {
                    // A separate account manager instance does the registration, so the login
                    // listener set on accountService is not involved.
                    new UserAccountManager(LoginActivity.this).registerPushInstance();
                }
                // The dashboard opens whether or not a push token was available, and finish keeps
                // the login screen out of the back stack.
                startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                finish();
            }

            @Override
            public void onSuccess(String message) {
                // Only this exact server text opens the verification dialog. Any other refusal is
                // shown as a toast.
                if (message.equals("Account is not verified.")) {
                    showNotVerifiedDialog();
                } else {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
        // Every resend outcome is shown as the same short toast carrying the server's message.
        accountService.setResendCallback(new ActionCallback() {
            @Override
            public void onSuccess(String message) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog is not cancelable, so the user must tap the button to close it.
     */
    private void showNotVerifiedDialog() {
        new AlertDialog.Builder(this).setTitle("One Last Step Away")
                .setMessage("Account is not verified! Please go to your e-mail and click the link to confirm verification.")
                .setIcon(R.drawable.black_valrilia).setCancelable(false)
                .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void showResendAfterDelay() {
        // After registration, offer resending the verification mail after a delay
        if (fromRegistration) {
            // The Handler binds to the current thread's looper, which is the main thread here. The
            // visibility change therefore runs on the UI thread after 10000 ms, that is 10
            // seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resendView.setVisibility(View.VISIBLE);
                }
            }, 10000L);
        }
    }

    /**
     * Reads the remembered emails and feeds them to the autocomplete. On an IO or class error it
     * logs and uses an empty list, so the field still gets an adapter.
     */
    @SuppressWarnings("unchecked")
    private void loadSavedEmails() {
        List<String> emptyList = new ArrayList<>();
        List<String> emails;
        try {
            emails = (List<String>) ObjectFileStore.loadObject(this, emailEntriesKey);
        } catch (IOException e) {
            Log.e(storageErrorTag, e.getMessage());
            e.printStackTrace();
            emails = emptyList;
        } catch (ClassNotFoundException e) {
            Log.e(storageErrorTag, e.getMessage());
            e.printStackTrace();
            emails = emptyList;
        }
        emailField.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, emails));
        // savedEmails now refers to the loaded list, so later saves extend and rewrite it rather
        // than start a new one.
        savedEmails = emails;
    }

    private void saveEmailEntry() {
        try {
            if (!savedEmails.contains(email)) {
                savedEmails.add(email);
            }
            ObjectFileStore.saveObject(this, emailEntriesKey, savedEmails);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with the Calligraphy context wrapper, so the library's font
        // handling applies to this activity's views.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(context));
    }

    @Override
    public void onBackPressed() {
        // After super finishes this screen, the entry screen is started, so back always leads
        // there rather than to whatever lies below.
        super.onBackPressed();
        startActivity(new Intent(this, UserEntryActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        hideActionBar();
        getWindow().setBackgroundDrawableResource(R.drawable.bg);
        initViews();
        initListeners();
        initCallbacks();
        showResendAfterDelay();
        // Runs last, after initViews has created emailField and the default savedEmails list.
        loadSavedEmails();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume, so the receiver does not get broadcasts while the
        // screen is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered under both actions, so it gets both the success and the
        // error broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("RegistrationError"));
    }
}
