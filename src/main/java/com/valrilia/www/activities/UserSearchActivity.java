package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.UserSocialAdapter;
import com.valrilia.www.api2.FollowManager;
import com.valrilia.www.callbacks.PostsCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.ResultRow;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity class to search for users
 */
public class UserSearchActivity extends AppCompatActivity {

    // Toolbar instance
    private Toolbar toolbar;

    // ListView to display users & adapter
    private ListView userListView;
    private UserSocialAdapter userAdapter;
    private List<ResultRow> results;
    private int page;

    // UI vars
    private EditText searchEditText;
    private ProgressBar progressBar;
    private LinearLayout noUsersLayout;

    // Framework instances
    private ConnectionHelper networkHelper;
    private UserPreferences sessionHelper;
    private FollowManager userSearchService;

    // binds the views references to their resource ids
    private void bindViews() {

        this.results = new ArrayList<>();
        // Starts at 1 and is not changed in this class, so onFailure always takes its first-page
        // branch.
        this.page = 1;

        this.userListView = (ListView) findViewById(R.id.listViewUserSearch);
        this.noUsersLayout = (LinearLayout) findViewById(R.id.linearLayoutNoUserSearch);
        this.searchEditText = (EditText) findViewById(R.id.editTextSearch);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBarLoading);

        this.userSearchService = new FollowManager(this);
        this.networkHelper = new ConnectionHelper(this);
        this.sessionHelper = new UserPreferences(this);

        // initialize the users adapter
        this.userAdapter = new UserSocialAdapter(this, this.results, 3, this.sessionHelper.getUserId());
        this.userListView.setAdapter(this.userAdapter);
    }

    // sets up the toolbar
    private void setUpToolbar() {

        this.toolbar = (Toolbar) findViewById(R.id.toolbarUserSearch);
        this.setSupportActionBar(this.toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void setUpReserved() {

    }

    // handler used to wait for varied intervals of a users key strokes to make a search
    private final Handler searchHandler = new Handler() {

        // Runs once the user has paused typing for a second. Queries under 3 characters send no
        // request: "ab" hides the list, "abc" searches. The request reads the field's current text
        // rather than msg.obj, and the two match because each edit reschedules the message. The
        // search always asks for page 1.
        @Override
        public void handleMessage(Message msg) {

            // check for the length
            if (((String) msg.obj).length() < 3) {

                // hide the list and the progress bar
                UserSearchActivity.this.userListView.setVisibility(View.GONE);
                // The progress bar shown on the last edit is hidden here because no request will
                // follow to hide it.
                UserSearchActivity.this.progressBar.setVisibility(View.GONE);

            } else {

                // show list
                UserSearchActivity.this.userListView.setVisibility(View.VISIBLE);

                // check for connection
                if (UserSearchActivity.this.networkHelper.isConnected()) {

                    // getting the query for the request
                    String query = UserSearchActivity.this.searchEditText.getText().toString();

                    // start the searching process
                    UserSearchActivity.this.userSearchService.searchUsers(query, 1);

                } else {

                    // notify
                    UserSearchActivity.this.networkHelper.showSnackbar();
                }
            }
        }
    };

    // setup the search callbacks
    private void setUpSearch() {

        // add callbacks
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Each edit removes the pending message (what 100) and posts a new one 1000 ms later.
            // Typing "pizza" quickly therefore yields one search, about a second after the last
            // key.
            @Override
            public void afterTextChanged(Editable editable) {

                // show the progress bar
                UserSearchActivity.this.progressBar.setVisibility(View.VISIBLE);

                // remove the handler message
                UserSearchActivity.this.searchHandler.removeMessages(100);

                // send the message
                UserSearchActivity.this.searchHandler.sendMessageDelayed(UserSearchActivity.this.searchHandler.obtainMessage(100,
                        editable.toString()), 1000);
            }
        });

        // adding search callback
        this.userSearchService.setSearchListener(new PostsCallback() {
            // Each result set replaces the previous rows instead of being appended to them.
            @Override
            public void onLoaded(List<ResultRow> rows, boolean next) {

                // hide progress bar
                UserSearchActivity.this.progressBar.setVisibility(View.GONE);

                // clearing the list
                UserSearchActivity.this.results.clear();

                // adding to the list
                UserSearchActivity.this.results.addAll(rows);

                // notifying changes
                UserSearchActivity.this.userAdapter.notifyDataSetChanged();

                // hide the no users view of an earlier search
                UserSearchActivity.this.noUsersLayout.setVisibility(View.GONE);
            }

            // A failure hides the list and shows the no-users view instead of a toast.
            @Override
            public void onFailure(String message) {

                // hide progress bar
                UserSearchActivity.this.progressBar.setVisibility(View.GONE);

                // when on the first page
                if(UserSearchActivity.this.page == 1) {

                    // show the no users view for the search
                    UserSearchActivity.this.userListView.setVisibility(View.GONE);
                    UserSearchActivity.this.noUsersLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String message) {
                // hide progress bar
                UserSearchActivity.this.progressBar.setVisibility(View.GONE);

                // notify
                Toast.makeText(UserSearchActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_search);

        // call to private helpers
        this.bindViews();
        this.setUpToolbar();
        this.setUpReserved();
        // setUpSearch uses searchEditText and userSearchService, so it must run after bindViews.
        this.setUpSearch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res;

        switch(item.getItemId())
        {
            case android.R.id.home:

                // overriding the backward move
                this.onBackPressed();

                // mark as handled
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
        }

        return res;
    }
}
