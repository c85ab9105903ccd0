package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.api2.OutletApi2;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity class to submit a checklist of suggestions to improve restaurant listing info
 */
public class SuggestAnEditActivity extends AppCompatActivity {

    // Toolbar instance
    private Toolbar toolbar;

    // ID of the restaurant
    private String restaurantId;

    // UI vars
    private CheckBox checkBoxOne;
    private CheckBox checkBoxTwo;
    private CheckBox checkBoxThree;
    private CheckBox checkBoxFour;

    private EditText commentEditText;
    private Button submitButton;

    // Framework instances
    private ConnectionHelper networkHelper;
    private OutletApi2 suggestionService;

    // binds the views references to their resource ids
    private void bindViews() {

        this.checkBoxOne = (CheckBox) findViewById(R.id.checkBox1);
        this.checkBoxTwo = (CheckBox) findViewById(R.id.checkBox2);
        this.checkBoxThree = (CheckBox) findViewById(R.id.checkBox3);
        this.checkBoxFour = (CheckBox) findViewById(R.id.checkBox4);

        this.commentEditText = (EditText) findViewById(R.id.editTextSuggestAndEditComment);
        this.submitButton = (Button) findViewById(R.id.buttonSuggestAndEditSubmit);

        // The service must exist before registerCallbacks attaches its listener and before a click
        // can call submitSuggestion. That is why bindViews runs first in onCreate.
        this.suggestionService = new OutletApi2(this);
        this.networkHelper = new ConnectionHelper(this);

        // retrieving the transitioned data from the intent
        this.restaurantId = this.getIntent().getStringExtra("restaurant_id");
    }

    // sets up the toolbar
    private void setUpToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbarNotification);
        this.setSupportActionBar(this.toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    // sets listeners to views
    private void setUpListeners() {

        // submission button
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SuggestAnEditActivity.this.submitSuggestion();

            }
        });
    }

    // registers the event handlers on the instances interface to receive callbacks
    private void registerCallbacks() {

        // handles the result of the suggestion request
        this.suggestionService.setSuggestionListener(new ActionCallback() {
            // Only success closes the screen. Failure and exception keep it open with the user's
            // selections intact, so the user can submit again.
            @Override
            public void onError(String message) {
                // notify
                Toast.makeText(SuggestAnEditActivity.this, message, Toast.LENGTH_SHORT).show();

                // finish
                SuggestAnEditActivity.this.finish();
            }

            @Override
            public void onFailure(String message) {
                // notify
                Toast.makeText(SuggestAnEditActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String message) {
                // notify
                Toast.makeText(SuggestAnEditActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // helper that submits the suggestion
    private void submitSuggestion() {

        // Stays false only when no box is checked, which is the same as the suggestions list being
        // empty. It alone decides whether a request is sent.
        boolean set = false;

        // initializing the suggestions
        List<String> suggestions = new ArrayList<>();

        // add if checked
        if(this.checkBoxOne.isChecked()) {
            // The checkbox's displayed label is what gets submitted, so rewording a label in the
            // layout changes the value sent with the suggestion.
            suggestions.add(this.checkBoxOne.getText().toString());

            // mark as set
            set = true;
        }

        // add if checked
        if(this.checkBoxTwo.isChecked()) {
            suggestions.add(this.checkBoxTwo.getText().toString());

            // mark as set
            set = true;
        }

        // add if checked
        if(this.checkBoxThree.isChecked()) {
            suggestions.add(this.checkBoxThree.getText().toString());

            // mark as set
            set = true;
        }

        // add if checked
        if(this.checkBoxFour.isChecked()) {
            suggestions.add(this.checkBoxFour.getText().toString());

            // mark as set
            set = true;
        }

        // With no box checked nothing is sent, even if a comment was typed. A comment on its own
        // never produces a request.
        if(!set) {
            // notify - nothing was marked
            Toast.makeText(this, "To submit a request, please mark at least one!", Toast.LENGTH_LONG).show();
        } else {

            // get the comment
            String suggestionText = this.commentEditText.getText().toString().trim();

            // finally - create the request
            this.suggestionService.submitSuggestion(this.restaurantId, suggestions, suggestionText);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be inflated before bindViews, since findViewById finds none of these
        // views until then.
        setContentView(R.layout.activity_suggest_an_edit);

        // window flag to keep the soft keypad hidden
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // call to private helpers
        this.bindViews();
        // The remaining helpers read fields assigned in bindViews, so they must stay after it.
        this.setUpToolbar();
        this.setUpListeners();
        this.registerCallbacks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res;

        switch(item.getItemId())
        {
            // The toolbar's up arrow is handled like the back key, returning to whichever screen
            // started this one.
            case android.R.id.home:

                // overriding the backward move
                this.onBackPressed();

                // mark as handled
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
