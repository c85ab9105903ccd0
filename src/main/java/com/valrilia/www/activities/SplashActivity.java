package com.valrilia.www.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valrilia.www.api2.UserAccountManager;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.UserPreferences;

/**
 * The launcher. With a stored session it refreshes the cache without a dialog and then opens the
 * dashboard, handing on a notification's extras as its push data; without one it opens the entry
 * screen.
 */
public class SplashActivity extends AppCompatActivity {

    private void openDashboard() {
        Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
        // A tray notification opens the launcher with its data ("component", "source_id") as
        // extras; handlePushData reads them from this Bundle.
        if (getIntent().getExtras() != null)
            intent.putExtra(DashboardActivity.pushDataExtraKey, getIntent().getExtras());
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new UserPreferences(this).isLoggedIn()) {
            UserAccountManager accountManager = new UserAccountManager(this);
            // The dashboard draws only from the cache, so it opens when the chain has ended,
            // whatever the outcome: a failed refresh leaves the cache of the last one.
            accountManager.setLoginListener(new ActionCallback() {
                @Override
                public void onError(String message) {
                    openDashboard();
                }

                @Override
                public void onSuccess(String message) {
                    openDashboard();
                }

                @Override
                public void onFailure(String message) {
                    openDashboard();
                }
            });
            accountManager.disableProgress();
            accountManager.loadCache();
        } else {
            startActivity(new Intent(SplashActivity.this, UserEntryActivity.class));
            finish();
        }
    }
}
