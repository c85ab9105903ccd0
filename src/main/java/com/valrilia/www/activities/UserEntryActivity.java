package com.valrilia.www.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.FacebookSdk;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valrilia.R;
import com.valrilia.www.api2.UserAccountManager;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.firebase.RegistrationReceiver;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;

import java.util.Arrays;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity class to allow the user to login or register using Facebook or their own details
 */
public class UserEntryActivity extends AppCompatActivity {

    // UI vars
    private ImageButton facebookLoginButton;
    private ImageButton signUpButton;
    private ImageButton accountLoginButton;
    private ProgressDialog progressDialog;

    // SERVICES
    private ConnectionHelper networkHelper;
    private UserPreferences sessionHelper;

    // API Helpers
    private UserAccountManager authService;
    private BroadcastReceiver registrationReceiver;

    // facebook
    private CallbackManager callbackManager;

    // flags
    private boolean facebookLoginStarted;
    private boolean isRegistering;

    // pending value
    private String pendingValue;

    // binds the views references to their resource ids
    private void bindViews() {

        // Both flags are reset whenever the views are bound, which happens once per onCreate.
        this.facebookLoginStarted = false;
        this.isRegistering = false;

        this.facebookLoginButton = (ImageButton) findViewById(R.id.imageButtonLoginFacebook);
        this.signUpButton = (ImageButton) findViewById(R.id.imageButtonSignUp);
        this.accountLoginButton = (ImageButton) findViewById(R.id.imageButtonLoginValrilia);

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Submitting...");
        // The dialog cannot be dismissed by the user, so every path that shows it must also
        // dismiss it. The login listener's three callbacks and the Facebook cancel and error
        // callbacks all do.
        this.progressDialog.setCancelable(false);

        this.pendingValue = "";

        this.sessionHelper = new UserPreferences(this.getApplicationContext());
        this.networkHelper = new ConnectionHelper(this);

        this.authService = new UserAccountManager(this);
        this.registrationReceiver = new RegistrationReceiver(this);
    }

    // setups the login and its callbacks
    private void setUpLogin() {

        // UserAccountManager reports success through onError and refusals through onSuccess.
        this.authService.setLoginListener(new ActionCallback() {
            @Override
            public void onError(String message) {

                // we stop the progress dialog
                UserEntryActivity.this.progressDialog.dismiss();

                // push registration, only when a token is available
                String token = FirebaseInstanceId.getInstance().getToken();
                // Push registration is skipped when no token is available yet, whether it is null
                // or empty. The user still moves on to the dashboard either way.
                if(token != null && !token.equals("")) {
                    UserAccountManager accountManager = new UserAccountManager(UserEntryActivity.this);
                    accountManager.registerPushInstance();
                }

                // forward
                Intent dash = new Intent(UserEntryActivity.this, DashboardActivity.class);
                UserEntryActivity.this.startActivity(dash);
                // Finishing removes this screen from the back stack, so pressing back on the
                // dashboard does not return here.
                UserEntryActivity.this.finish();
            }

            @Override
            public void onFailure(String message) {

                // we stop the progress dialog
                UserEntryActivity.this.progressDialog.dismiss();

                // notify
                Toast.makeText(UserEntryActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message) {

                // we stop the progress dialog
                UserEntryActivity.this.progressDialog.dismiss();

                // notify
                Toast.makeText(UserEntryActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // sets listeners to the buttons
    private void setUpButtons() {

        // facebook button clicks
        this.facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            // The dialog shown here stays up through the whole Facebook step and the follow-up
            // login call. Only the Facebook cancel or error callbacks or the login listener
            // dismiss it.
            @Override
            public void onClick(View view) {

                // we start the progress dialog
                UserEntryActivity.this.progressDialog.show();

                // notify
                Toast.makeText(UserEntryActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();

                // flag this to keep the activity from finishing on pause while facebook is in front
                UserEntryActivity.this.facebookLoginStarted = true;

                // logout and start the login
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(UserEntryActivity.this, Arrays.asList("public_profile", "user_friends"));
            }
        });

        // sign up button click
        this.signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // transitions the user to the register activity
                Intent registration = new Intent(UserEntryActivity.this, RegisterActivity.class);
                UserEntryActivity.this.startActivity(registration);
            }
        });

        // account login button click
        this.accountLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // transitions the user to the login activity
                Intent login = new Intent(UserEntryActivity.this, LoginActivity.class);
                UserEntryActivity.this.startActivity(login);
            }
        });
    }

    // instance of anonymous interface for the facebook callbacks
    // this will handle the callback for calls to initiate login using the facebook sdk
    FacebookCallback facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onCancel() {
            // notify
            Toast.makeText(UserEntryActivity.this, "Facebook Login Cancel", Toast.LENGTH_SHORT).show();

            // stop the progress dialog
            UserEntryActivity.this.progressDialog.dismiss();
        }

        @Override
        public void onError(FacebookException error) {
            // notify
            Toast.makeText(UserEntryActivity.this, error.toString(), Toast.LENGTH_SHORT).show();

            // stop the progress dialog
            UserEntryActivity.this.progressDialog.dismiss();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // A value from the Facebook result is passed on to authService. The progress dialog
            // stays showing until the login listener reports back.
            UserEntryActivity.this.authService.loginWithFacebook(loginResult.getAccessToken().getToken());
        }
    };

    // initializes facebook
    private void initFacebook() {

        this.callbackManager = CallbackManager.Factory.create();
        // Set up in onCreate, before any button can start a login, because onActivityResult
        // forwards to the callback manager on every call.
        LoginManager.getInstance().registerCallback(this.callbackManager, this.facebookCallback);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook delivers its login result through this activity result. Without forwarding it
        // here, facebookCallback would never run and the progress dialog would stay up.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init facebook
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        // inflate the view
        setContentView(R.layout.activity_user_entry);

        // set the window background
        this.getWindow().setBackgroundDrawableResource(R.drawable.bg);

        // resolves references and instance allocations
        this.bindViews();

        // init facebook manager
        this.initFacebook();

        // set up
        this.setUpLogin();
        this.setUpButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving this screen any other way, such as opening the register or login activity,
        // finishes it, so back from there does not come here. Once a Facebook login has started,
        // this class does not clear the flag, so later pauses no longer finish it.
        if(!this.facebookLoginStarted)
            this.finish();

        // unregister this class with the broadcast manager
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.registrationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register this class with the broadcast manager
        LocalBroadcastManager.getInstance(this).registerReceiver(this.registrationReceiver, new IntentFilter("RegistrationSuccess"));
        // The same receiver listens for both actions. The single unregister in onPause removes
        // both filters, which keeps registration paired with onResume.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.registrationReceiver, new IntentFilter("RegistrationError"));
    }
}
