/*
 * Sign-up screen that collects name, email, password, password confirmation and username,
 * validates them with RegistrationForm, and sends them to UserAccountManager.register when the
 * device is online. onCreate sets the layout, hides the action bar, sets the background, then runs
 * initViews and after it setListeners. That order matters because the listeners dereference the
 * buttons and apiService that initViews creates. The register listener answers with a confirmation
 * dialog leading to LoginActivity, or with a toast. A RegistrationReceiver listens for local
 * broadcasts only between onResume and onPause. Both the on-screen back button and the system back
 * ask before discarding the form and returning to UserEntryActivity.
 */
package com.valrilia.www.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.firebase.RegistrationReceiver;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.RegistrationForm;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.api2.UserAccountManager;

public class RegisterActivity extends AppCompatActivity {

    private AppCompatEditText nameInput;
    private AppCompatEditText emailInput;
    private AppCompatEditText passwordInput;
    private AppCompatEditText retypePasswordInput;
    private AppCompatEditText usernameInput;

    private String name;
    private String email;
    private String password;
    private String retypePassword;
    private String username;

    private ImageButton registerButton;
    private ImageButton backButton;

    private RegistrationForm validator;
    private UserPreferences userPreferences;
    private UserAccountManager apiService;
    private ConnectionHelper connectionChecker;
    private BroadcastReceiver registrationReceiver;

    /**
     * getSupportActionBar returns null when the theme has no action bar; the NullPointerException
     * is caught so that case does not crash onCreate.
     */
    private void setupActionBar() {
        try {
            getSupportActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every input into the validator, then reads the values back into the fields that
     * register sends. Every check runs and sets its own inline error, so all problems show at
     * once. The return value is the validator's overall verdict, not a combination of the checks
     * made here.
     */
    private boolean validateForm() {
        validator.setName(nameInput);
        validator.setEmail(emailInput);
        validator.setPassword(passwordInput);
        validator.setConfirmPassword(retypePasswordInput);
        validator.setUsername(usernameInput);

        name = validator.getName();
        email = validator.getEmail();
        password = validator.getPassword();
        retypePassword = validator.getConfirmPassword();
        username = validator.getUsername();

        if (!validator.hasName()) {
            nameInput.setError("Please Enter your name ");
        }

        if (!validator.isEmailValid()) {
            emailInput.setError("Please enter valid Email ID ");
        }

        if (!validator.isUsernameLongEnough()) {
            usernameInput.setError("Must be at least 4 chars");
        }

        // Password problems are reported as codes: 1 means empty, 2 means shorter than six
        // characters, 3 means the two entries differ. Any other value sets no error, and all of
        // them go on the retype field.
        switch (validator.getPasswordError()) {
            case 1:
                retypePasswordInput.setError("Password field is empty");
                break;

            case 2:
                retypePasswordInput.setError("Password is less than 6 characters");
                break;

            case 3:
                retypePasswordInput.setError("Password does not match");
                break;
        }
        return validator.isValid();
    }

    /**
     * Must run before setListeners. The string fields start as "" so they hold a value before the
     * first validation fills them.
     */
    public void initViews() {
        connectionChecker = new ConnectionHelper(this);
        userPreferences = new UserPreferences(this);
        validator = new RegistrationForm();
        registrationReceiver = new RegistrationReceiver(this);

        apiService = new UserAccountManager(this);
        backButton = (ImageButton) findViewById(R.id.imageButtonSignUpBack);

        nameInput = (AppCompatEditText) findViewById(R.id.editTextName);
        emailInput = (AppCompatEditText) findViewById(R.id.editTextEmail);
        passwordInput = (AppCompatEditText) findViewById(R.id.editTextPassword);
        retypePasswordInput = (AppCompatEditText) findViewById(R.id.editTextRetypePassword);
        usernameInput = (AppCompatEditText) findViewById(R.id.editTextUsername);
        registerButton = (ImageButton) findViewById(R.id.imageButtonRegister);

        name = "";
        email = "";
        password = "";
        retypePassword = "";
        username = "";
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with Calligraphy so the custom font is applied to this activity's
        // views.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(context));
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(v.getContext())
                        .setMessage("All your information will be discarded. Are you sure?")
                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent();
                                i.setClass(RegisterActivity.this, UserEntryActivity.class);
                                startActivity(i);
                                finish();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registration is sent only when the device is online and the form passes
                // validation. When offline, the form is not validated and only the snackbar shows.
                if (connectionChecker.isConnected()) {
                    if (validateForm()) {
                        apiService.register(name, email, password, username, "");
                    }
                } else {
                    connectionChecker.showSnackbar();
                }
            }
        });

        // UserAccountManager reports success through onError and refusals through onSuccess.
        apiService.setRegisterListener(new ActionCallback() {
            @Override
            public void onError(final String userId) {
                new AlertDialog.Builder(RegisterActivity.this)
                        .setTitle("One Last Step Away")
                        .setMessage("You're one step away from being a Foodinator! Click the link in your e-mail to confirm your undying love for food.")
                        .setIcon(R.drawable.black_valrilia)
                        .setCancelable(false)
                        .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent();

                                i.setClass(RegisterActivity.this, LoginActivity.class);
                                i.putExtra("isItComingFromRegistration", true);

                                try {
                                    i.putExtra("userid", userId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                startActivity(i);
                                finish();
                            }
                        }).show();
            }

            @Override
            public void onFailure(String message) {
                // Failure and refusal are handled the same way: the message is toasted and the form
                // stays open.
                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message) {
                // Shows the message as a toast and leaves the form open so the user can correct it
                // and try again.
                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage("All your information will be discarded. Are you sure?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent();
                        i.setClass(RegisterActivity.this, UserEntryActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setupActionBar();
        getWindow().setBackgroundDrawableResource(R.drawable.bg);
        initViews();
        setListeners();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the receiver is active
        // only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(registrationReceiver);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The same receiver is registered under two filters, so it gets both the success and the
        // error action.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(registrationReceiver, new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(registrationReceiver, new IntentFilter("RegistrationError"));
    }
}
