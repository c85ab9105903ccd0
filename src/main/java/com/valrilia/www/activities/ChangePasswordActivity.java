/*
 * Lets a signed-in user change their password. The user enters the old password and the new one
 * twice, the input is checked locally, and the request goes to UserAccountManager.changePassword.
 * The outcome comes back through the ActionCallback registered in setupCallbacks. onCreate runs
 * setupViews first, which creates the manager, connection helper and fields. setupConfirmButton
 * and setupCallbacks both need those objects, and all three run before the user can tap anything.
 * Depending on the callback branch, the screen either ends through a success dialog or stays open
 * with a toast.
 */
package com.valrilia.www.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.api2.UserAccountManager;

public class ChangePasswordActivity extends AppCompatActivity {

    private int userId;

    private Toolbar toolbar;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarChangePassword);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * These are refilled from the text fields on each tap of confirm, so they always hold the
     * latest attempt.
     */
    private String oldPassword, newPassword, confirmPassword;

    private EditText oldPasswordField, newPasswordField, confirmPasswordField;

    private TextView confirmButton;

    private ConnectionHelper connectionChecker;

    private UserAccountManager passwordApi;

    private void setupViews() {
        // Integer.valueOf throws NumberFormatException if the stored user id is not numeric, which
        // would end onCreate with a crash.
        userId = Integer.valueOf(new UserPreferences(getApplicationContext()).getUserId());
        connectionChecker = new ConnectionHelper(this);
        passwordApi = new UserAccountManager(this);
        oldPasswordField = (EditText) findViewById(R.id.editTextOldPass);
        newPasswordField = (EditText) findViewById(R.id.editTextNewPass);
        confirmPasswordField = (EditText) findViewById(R.id.editTextnewPassAgain);
        confirmButton = (TextView) findViewById(R.id.buttonChangePassConfirm);

        // The toolbar is set up last, after the helpers and fields exist.
        setupToolbar();
    }

    private void setupConfirmButton() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first. When offline, only the snackbar appears and the
                // fields are not read.
                if (connectionChecker.isConnected()) {
                    oldPassword = oldPasswordField.getText().toString();

                    newPassword = newPasswordField.getText().toString();

                    confirmPassword = confirmPasswordField.getText().toString();

                    // All three entries need at least six characters, because the test is length
                    // greater than 5, and the new entry must equal the confirmation exactly. For
                    // example, "abc12" is rejected and "abc123" is accepted. The old password is
                    // not compared with the new one.
                    if (!oldPassword.equals("") && oldPassword.length() > 5
                            && !newPassword.equals("") && newPassword.length() > 5
                            && !confirmPassword.equals("") && confirmPassword.length() > 5
                            && newPassword.equals(confirmPassword)) {
                        // The confirmation is sent along with the new password even though it has
                        // already been matched here.
                        passwordApi.changePassword(oldPassword, newPassword, confirmPassword);
                    } else {
                        // Every failed rule shows the same generic toast, so the user is not told
                        // which check failed.
                        Toast.makeText(view.getContext(), "Incorrect Info. Try again...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    connectionChecker.showSnackbar();
                }

            }
        });
    }

    private void setupCallbacks() {
        // UserAccountManager reports success through onError and refusals through onSuccess.
        passwordApi.setChangePasswordListener(new ActionCallback() {
            @Override
            public void onError(String msg) {

                // The dialog cannot be cancelled, so "Got it!" is the only way out, and it closes
                // the screen. The msg argument is not displayed.
                AlertDialog.Builder dialog = new AlertDialog.Builder(ChangePasswordActivity.this)
                        .setTitle("Password Changed")
                        .setMessage("Dear awesomeness, your password has successfully been changed.")
                        .setIcon(R.drawable.black_valrilia)
                        .setCancelable(false)
                        .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ChangePasswordActivity.this.finish();
                            }
                        });

                dialog.show();
            }

            @Override
            public void onFailure(String message) {
                // Failure and refusal both toast the given message and keep the screen open so the
                // user can try again.
                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message) {
                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        setupViews();

        setupConfirmButton();

        setupCallbacks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean value;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it behaves exactly like the back key.
                onBackPressed();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }

        return value;

    }

}
