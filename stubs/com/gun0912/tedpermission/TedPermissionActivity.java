// Stand-in for TedPermission's request screen (no view of its own): asks the framework for the
// permissions; when some are denied it shows the denied message and, once closed, calls
// onPermissionDenied with them, else onPermissionGranted.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";

    private PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = TedPermission.pending;
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 10);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request answers with empty arrays: all that was asked counts as denied.
        String[] asked = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        final ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
            }
        }
        String message = getIntent().getStringExtra(EXTRA_DENIED_MESSAGE);
        if (denied.isEmpty()) {
            finish();
            listener.onPermissionGranted();
        } else if (message == null) {
            finish();
            listener.onPermissionDenied(denied);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            listener.onPermissionDenied(denied);
                        }
                    })
                    .show();
        }
    }
}
