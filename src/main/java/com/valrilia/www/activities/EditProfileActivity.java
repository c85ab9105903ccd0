/*
 * Lets the user edit their profile fields and replace the profile picture. onCreate wires views,
 * listeners and UserAccountManager callbacks, fills the form from UserPreferences, then asks the
 * server for the profile. A new picture goes through a chooser (behind a storage permission
 * check), then a square UCrop crop into the cache, then a preview. saveProfile sends only the
 * fields that differ from the stored values as a JSON update, and sends the cropped file as a
 * separate upload. Two pending flags track those requests, and the update and upload callbacks
 * close the screen once neither is outstanding.
 */
package com.valrilia.www.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Toast;

import cz.msebera.android.httpclient.entity.StringEntity;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.valrilia.R;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.enums.Gender;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.api2.UserAccountManager;
import com.valrilia.www.views.CircularImageView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity implements PermissionListener {

    private Toolbar toolbar;
    /**
     * The cropped picture from the last successful crop; saveProfile reads it only when
     * hasNewImage is true.
     */
    private File imageFile;
    private FrameLayout imagePicker;
    private CircularImageView profilePicture;
    private AppCompatEditText nameEditText, emailEditText, usernameEditText, mobileEditText, professionEditText;
    private AppCompatButton updateButton;
    private AppCompatSpinner genderSpinner;
    private AppCompatTextView dateOfBirthView;
    private UserAccountManager apiClient;
    private UserPreferences profileStore;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * hasNewImage turns true after a crop succeeds and is never reset here. Each pending flag is
     * set just before its request is sent and cleared by that request's callback. Both must be
     * false before the screen finishes.
     */
    private boolean hasNewImage, profileUpdatePending, pictureUploadPending;

    /**
     * Must run first in onCreate, because every other setup method reads the fields assigned here;
     * all three flags start false.
     */
    private void initViews() {
        hasNewImage = false;
        profileUpdatePending = false;
        pictureUploadPending = false;
        imagePicker = (FrameLayout) findViewById(R.id.imagePicker);
        profilePicture = (CircularImageView) findViewById(R.id.imagePropic);
        nameEditText = (AppCompatEditText) findViewById(R.id.editTextName);
        emailEditText = (AppCompatEditText) findViewById(R.id.editTextEmail);
        usernameEditText = (AppCompatEditText) findViewById(R.id.editTextUsername);
        dateOfBirthView = (AppCompatTextView) findViewById(R.id.editTextDoB);
        mobileEditText = (AppCompatEditText) findViewById(R.id.editTextMobile);
        professionEditText = (AppCompatEditText) findViewById(R.id.editTextProfession);
        genderSpinner = (AppCompatSpinner) findViewById(R.id.spinnerGender);
        updateButton = (AppCompatButton) findViewById(R.id.buttonUpdate);
        // Starts at the current date and is reused by the date picker, so it keeps the last chosen
        // date.
        calendar = Calendar.getInstance();
        profileStore = new UserPreferences(this);
        apiClient = new UserAccountManager(this);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void setupListeners() {
        imagePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without read-storage permission the chooser is not opened; TedPermission asks
                // for it, and on grant onPermissionGranted opens the same chooser with request
                // code 2000.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new TedPermission(EditProfileActivity.this).setPermissionListener(EditProfileActivity.this).setDeniedMessage("To upload profile pictures, you need to enable your Storage reading permission.\n\nYou can always turn on permissions at [Setting] > [Permission]").setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).check();
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Request code 2000 is what onActivityResult matches in order to send the
                    // chosen image on to cropping.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2000);
                }
            }
        });
        dateOfBirthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including the setText calls in populateFields, so a stored
                // number that does not start with "01" is flagged as soon as the screen opens.
                // Only the prefix is checked, not the length.
                if (!s.toString().startsWith("01"))
                    mobileEditText.setError("Please enter valid mobile number that starts with 01XXX-XXXXXX");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupApiCallbacks() {
        // Callbacks for loadProfile: success and failure only show the message, while onError
        // refills the form from profileStore.
        apiClient.setProfileListener(new ActionCallback() {
            @Override
            public void onSuccess(String message) {
                Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message) {
                populateFields();
            }
        });
        // Callbacks for updateProfile. onError clears the pending flag, then copies each text
        // field that differs from profileStore into it, so a later saveProfile compares against
        // these values; gender is not copied.
        apiClient.setUpdateProfileListener(new ActionCallback() {
            @Override
            public void onSuccess(String message) {
                profileUpdatePending = false;
                Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onError(String message) {
                profileUpdatePending = false;
                Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                if (!nameEditText.getText().toString().equals(profileStore.getFullName()))
                    profileStore.setFullName(nameEditText.getText().toString());
                if (!emailEditText.getText().toString().equals(profileStore.getEmail()))
                    profileStore.setEmail(emailEditText.getText().toString());
                if (!usernameEditText.getText().toString().equals(profileStore.getUsername()))
                    profileStore.setUsername(usernameEditText.getText().toString());
                if (!dateOfBirthView.getText().toString().equals(profileStore.getDateOfBirth()))
                    profileStore.setDateOfBirth(dateOfBirthView.getText().toString());
                if (!mobileEditText.getText().toString().equals(profileStore.getMobileNo()))
                    profileStore.setMobileNo(mobileEditText.getText().toString());
                if (!professionEditText.getText().toString().equals(profileStore.getProfession()))
                    profileStore.setProfession(professionEditText.getText().toString());
                // Finishes only when the picture upload has also cleared its flag, so whichever of
                // the two onError callbacks runs last calls finish.
                if(!profileUpdatePending && !pictureUploadPending)
                    finish();
            }
        });
        // Callbacks for uploadProfilePicture; onError clears its flag and uses the same both-done
        // check as the update callbacks.
        apiClient.setUploadPictureListener(new ActionCallback() {
            @Override
            public void onSuccess(String message) {
                pictureUploadPending = false;
                Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onError(String message) {
                pictureUploadPending = false;
                Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                if(!profileUpdatePending && !pictureUploadPending)
                    finish();
            }
        });
    }

    private void populateFields() {
        // Shows the stored picture cropped to 200x200 and falls back to the male drawable while
        // loading or on error.
        Picasso.with(this).load(profileStore.getProPic()).placeholder(R.drawable.male).error(R.drawable.male).centerCrop().resize(200, 200).into(profilePicture);
        nameEditText.setText(profileStore.getFullName());
        emailEditText.setText(profileStore.getEmail());
        usernameEditText.setText(profileStore.getUsername());
        dateOfBirthView.setText(profileStore.getDateOfBirth());
        mobileEditText.setText(profileStore.getMobileNo());
        professionEditText.setText(profileStore.getProfession());
        // Spinner positions equal Gender ordinals because setupGenderSpinner lists Gender.values()
        // in order, so this must run after the adapter is set. Any stored value other than Male or
        // Female selects Undefined.
        if(profileStore.getGender().equals(Gender.Male.name()))
            genderSpinner.setSelection(Gender.Male.ordinal());
        else if (profileStore.getGender().equals(Gender.Female.name()))
            genderSpinner.setSelection(Gender.Female.ordinal());
        else
            genderSpinner.setSelection(Gender.Undefined.ordinal());
    }

    private void showDatePicker() {
        // Example: picking 7 March 1990 passes month 2, which is zero-based, and the yyyy-MM-dd
        // pattern writes "1990-03-07".
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The dialog opens at the calendar's current date, and each pick overwrites that date, so
        // reopening the dialog starts at the last chosen day.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Hour and minute are zeroed; only the date part is shown.
                calendar.set(year, month, day, 0, 0);
                dateOfBirthView.setText(dateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void setupGenderSpinner() {
        List<String> spinnerArray = new ArrayList<String>();
        for(Gender gender : Gender.values())
            spinnerArray.add(gender.name());
        // Spinner items are the plain enum names, which saveProfile compares against the stored
        // gender string.
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, spinnerArray);
        listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(listAdapter);
    }

    /**
     * Handles UCrop's result from onActivityResult. A null output URI leaves hasNewImage and
     * imageFile unchanged and only shows a toast.
     */
    private void handleCropResult(Intent intent) {
        Uri resultUri = UCrop.getOutput(intent);
        if (resultUri != null) {
            hasNewImage = true;
            imageFile = new File(resultUri.getPath());
            // Every crop writes to the same cache file path, so both caches are skipped to keep an
            // earlier crop from being shown.
            Picasso.with(this).load(imageFile).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.male).error(R.drawable.male).centerCrop().resize(200, 200).into(profilePicture);
        } else
            Toast.makeText(this, "Couldn't retrieve cropped image", Toast.LENGTH_SHORT).show();
    }

    private void startCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        options.setAllowedGestures(1, 2, 3);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorAccent));
        options.setToolbarWidgetColor(Color.WHITE);
        // Output goes to a fixed CroppedImage.jpg in the cache directory, which each crop
        // replaces. The result is square, at most 450x450, and saved as JPEG at quality 90. UCrop
        // reports back through onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "CroppedImage.jpg"))).withAspectRatio(1, 1).withMaxResultSize(450, 450).withOptions(options).start(this);
    }

    /**
     * Builds a JSON body that holds only the fields whose current value differs from profileStore.
     * Example: if only the profession changed, the body is {"profession": "..."}. With no changes
     * and no new image, nothing is sent.
     */
    private void saveProfile() {
        try {
            JSONObject payload = new JSONObject();
            if(!nameEditText.getText().toString().equals(profileStore.getFullName()))
                payload.put("name", nameEditText.getText().toString());
            if(!emailEditText.getText().toString().equals(profileStore.getEmail()))
                payload.put("email", emailEditText.getText().toString());
            if(!usernameEditText.getText().toString().equals(profileStore.getUsername()))
                payload.put("username", usernameEditText.getText().toString());
            if(!dateOfBirthView.getText().toString().equals(profileStore.getDateOfBirth()))
                payload.put("date_of_birth", dateOfBirthView.getText().toString());
            if(!mobileEditText.getText().toString().equals(profileStore.getMobileNo()))
                payload.put("mobile_number", mobileEditText.getText().toString());
            if(!professionEditText.getText().toString().equals(profileStore.getProfession()))
                payload.put("profession", professionEditText.getText().toString());
            if(!genderSpinner.getSelectedItem().toString().equals(profileStore.getGender()))
                payload.put("gender", genderSpinner.getSelectedItemPosition() + 1);
            if(payload.length() > 0) {
                // Set before the request so that the both-done check in the callbacks already
                // counts it.
                profileUpdatePending = true;
                StringEntity entity = new StringEntity(payload.toString(), "UTF-8");
                apiClient.updateProfile(entity);
            }
            if(hasNewImage) {
                RequestParams params = new RequestParams();
                try {
                    // put throws FileNotFoundException if the cropped file is gone;
                    // pictureUploadPending then stays false, no upload is sent, and only a stack
                    // trace is printed.
                    params.put("profile_picture", imageFile);
                    pictureUploadPending = true;
                    apiClient.uploadProfilePicture(params);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error can only come from a put above, before either request is sent, so
            // neither request goes out and the message is shown instead.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so that its font settings apply to this activity's
        // views.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are routed: the chooser's data URI starts cropping, and the crop
        // result updates the preview.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2000) {
                if (data.getData() != null)
                    startCrop(data.getData());
                else
                    Toast.makeText(this, "Error occurred! Please try again!", Toast.LENGTH_SHORT).show();
            } else if (requestCode == UCrop.REQUEST_CROP)
                handleCropResult(data);

        }
        // Checked separately because UCrop.RESULT_ERROR differs from RESULT_OK; it reports a
        // failed crop.
        if (resultCode == UCrop.RESULT_ERROR)
            Toast.makeText(this, "Error occurred! Please try again!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // The order matters: fields are assigned first, callbacks are registered before
        // loadProfile, and the spinner adapter is set before populateFields selects a position.
        initViews();
        setupToolbar();
        setupListeners();
        setupApiCallbacks();
        setupGenderSpinner();
        populateFields();
        // The stored values are already on screen while this asks the server, and the callbacks
        // registered above receive the reply.
        apiClient.loadProfile();
        // Keeps the keyboard hidden when the screen opens, even though edit fields are present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPermissionGranted() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2000);
    }

    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

    }

}
