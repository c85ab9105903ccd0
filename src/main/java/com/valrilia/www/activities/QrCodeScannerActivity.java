/*
 * Shows a full-screen camera scanner and returns the first decoded code's text to the calling
 * activity under the "result" extra with RESULT_OK, then closes itself. onCreate builds the
 * scanner view. onResume starts the camera directly below Android M; from M on it starts only if
 * CAMERA is already granted, and otherwise asks through TedPermission. A grant then starts the
 * camera through onPermissionGranted, and a denial finishes the activity. onPause and onDestroy
 * stop the camera, so every return to the foreground goes through onResume again and restarts it.
 */
package com.valrilia.www.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.valrilia.www.api2.UserAccountManager;

import java.util.ArrayList;

public class QrCodeScannerActivity extends AppCompatActivity
        implements PermissionListener, me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {

    private me.dm7.barcodescanner.zxing.ZXingScannerView scannerView;
    private UserAccountManager apiService;

    private void setupScanner(){
        // No extra scanner configuration
    }

    private void requestCameraPermission(){
        TedPermission tedPermission = new TedPermission(this);
        tedPermission.setPermissionListener(this)
                .setDeniedMessage(
                        "To search restaurants nearby, you need to enable your Location permission.\n\nYou can always turn" +
                                " on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    private boolean hasCameraPermission(){
        return android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Makes a view only when none exists, so the one from onCreate is normally reused. The result
     * handler is set again before each startCamera, so every camera restart reports to this
     * activity.
     */
    private void startScanner(){
        if (scannerView == null) {
            scannerView = new me.dm7.barcodescanner.zxing.ZXingScannerView(this);
            setContentView(scannerView);
        }

        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result result){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", result.getText());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        scannerView = new me.dm7.barcodescanner.zxing.ZXingScannerView(this);
        setContentView(scannerView);
        apiService = new UserAccountManager(this);
        setupScanner();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the camera here as well as in onPause, so it is released even if the activity is
        // destroyed directly.
        scannerView.stopCamera();
    }

    @Override
    public void onPause(){
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions){
        //if permission is denied, simply finish activity
        finish();
    }

    @Override
    public void onPermissionGranted(){
        startScanner();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runtime permission checks only exist from Android M; older versions grant CAMERA at
        // install time, so the scanner starts right away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(hasCameraPermission()){
                startScanner();
            }
            else {
                requestCameraPermission();
            }
        }
        else{
            startScanner();
        }
    }
}
