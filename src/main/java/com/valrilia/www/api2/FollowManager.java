/*
 * Sends the signed-in user's follow and unfollow requests and pages through a user's followings,
 * followers and user search results. Each request method takes the token, and for follow and
 * unfollow also the user id, from the UserPreferences built in the constructor. It queues an
 * asynchronous request through ApiClient and returns right away. The JSON reply is later turned
 * into calls on one of five listener fields, so a listener must be set before the reply arrives;
 * one still null then means that outcome is dropped. Follow and unfollow block the screen with a
 * progress dialog, which each of their handlers and catch blocks dismisses.
 */
package com.valrilia.www.api2;

import android.app.ProgressDialog;
import android.content.Context;

import com.valrilia.www.api.ApiClient;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.callbacks.PostsCallback;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.ResultRow;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

public class FollowManager {

    private Context context;
    /**
     * Supplies the token sent with every request here and the follower_id written into follow and
     * unfollow bodies.
     */
    private UserPreferences session;

    /**
     * Notified only by loadPeople, and only when path equals the followings literal that
     * loadFollowings passes.
     */
    private PostsCallback followingsListener;
    /**
     * Notified only by loadPeople when path equals the followers literal that loadFollowers
     * passes.
     */
    private PostsCallback followersListener;
    /**
     * Notified only by searchUsers; follow and list results never reach it.
     */
    private PostsCallback searchListener;
    /**
     * Receives the result of follow only, including failures that happen before any request is
     * sent.
     */
    private ActionCallback followListener;
    /**
     * Receives the result of unfollow only; it can be a different object from followListener.
     */
    private ActionCallback unfollowListener;

    public FollowManager(Context context)
    {
        this.context = context;
        session = new UserPreferences(this.context);
    }

    public void setFollowListener(ActionCallback followListener) {
        this.followListener = followListener;
    }

    public void setFollowingCallback(PostsCallback followingsListener) {
        this.followingsListener = followingsListener;
    }

    /**
     * page is sent as its decimal string with no range check, so a 0 or negative page goes to the
     * server as is.
     */
    public void loadFollowings(String userId, int page){
        loadPeople(userId, "/user/ID/followings/lazy", page);
    }

    /**
     * position is only echoed back in onSuccess. accountId is sent as the id of the account
     * acted on. The body names the session user as follower_id.
     */
    public void follow(final String position, String accountId){
        // The dialog is not cancelable, so it stays up until a dismiss call in one of the handlers
        // or catch blocks below.
        final ProgressDialog progress;
        progress = new ProgressDialog(context);
        progress.setMessage("Processing...");
        progress.setCancelable(false);
        progress.show();
        try{
            // The body is built before any request is made. A JSONException or
            // UnsupportedEncodingException here means nothing was sent, and onFailure is the
            // only callback.
            JSONObject json = new JSONObject();
            // With a session user id of 42, for example, the body sent is {"follower_id":"42"};
            // the account being followed is passed separately as accountId.
            json.put("follower_id", session.getUserId());
            StringEntity entity = new StringEntity(json.toString());
            // The handler methods below run later, once the reply arrives, so follow returns
            // before any listener is called.
            ApiClient.postWithTokenById(context, accountId, session.getToken(), "/user/ID/follow", entity,
                    new JsonHttpResponseHandler(){
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            progress.dismiss();
                            try{
                                if(followListener != null)
                                {
                                    // A failure that arrives without a JSON body gets the fixed
                                    // text, and a JSON body that lacks message throws and falls
                                    // into the catch below with the same fixed text.
                                    if(errorResponse != null){
                                        followListener.onError(errorResponse.getString("message"));
                                    }
                                    else
                                    {
                                        followListener.onError("An error occurred!");
                                    }
                                }
                            }catch (JSONException e){
                                if(followListener != null)
                                {
                                    followListener.onError("An error occurred!");
                                }
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // The dialog is closed before the body is read, so a malformed reply
                            // still frees the screen.
                            progress.dismiss();
                            try{
                                // Success depends on status_code, not on the HTTP status. A reply
                                // without status_code goes to onFailure with the exception
                                // text, not to onError.
                                if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                                    if(followListener != null)
                                    {
                                        followListener.onSuccess(position);
                                    }
                                } else {
                                    // For example, a reply of {"status_code": a non-success code,
                                    // "message": "Already following"} gives onError("Already
                                    // following"), and the same reply without message gives
                                    // onError("An error occurred!").
                                    try{
                                        if(followListener != null)
                                        {
                                            followListener.onError(response.getString("message"));
                                        }
                                    }catch (JSONException e){
                                        if(followListener != null)
                                        {
                                            followListener.onError("An error occurred!");
                                        }
                                    }
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                if(followListener != null)
                                {
                                    followListener.onFailure(e.getMessage());
                                }
                            }
                        }
                    });
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            if(followListener != null)
            {
                followListener.onFailure(e.getMessage());
            }
            // Here the listener runs before the dialog is dismissed, the reverse of the handlers'
            // order, so the dialog is still showing while onFailure runs.
            progress.dismiss();
        }catch (JSONException e){
            e.printStackTrace();
            if(followListener != null)
            {
                followListener.onFailure(e.getMessage());
            }
            progress.dismiss();
        }
    }

    // The path decides whether the followings or the followers listener is notified.
    public void loadPeople(String userId, final String path, int page) {
        // The same handler serves both lists, so every branch below must pick its listener again
        // from path.
        ApiClient.getWithTokenPaged(context, userId, session.getToken(), path, String.valueOf(page),null,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // The switch compares the whole string, so any path other than the two
                        // literals still sends the request but notifies no listener at all.
                        switch (path){
                            case "/user/ID/followings/lazy":
                                try{
                                    if(followingsListener != null)
                                    {
                                        // A non-JSON or empty error reply ends up with the
                                        // list-specific fixed text rather than a server message.
                                        if(errorResponse != null){
                                            followingsListener.onError(errorResponse.getString("message"));
                                        }
                                        else
                                        {
                                            followingsListener.onError("Following people data couldn't be fetched!");
                                        }
                                    }
                                }catch (JSONException e){
                                    if(followingsListener != null)
                                    {
                                        followingsListener.onError("Following people data couldn't be fetched!");
                                    }
                                }
                                break;
                            // Mirrors the followings case with followersListener and its own fixed
                            // text.
                            case "/user/ID/followers/lazy":
                                try{
                                    if(followersListener != null)
                                    {
                                        if(errorResponse != null){
                                            followersListener.onError(errorResponse.getString("message"));
                                        }
                                        else
                                        {
                                            followersListener.onError("Follower people data couldn't be fetched!");
                                        }
                                    }
                                }catch (JSONException e){
                                    if(followersListener != null)
                                    {
                                        followersListener.onError("Follower people data couldn't be fetched!");
                                    }
                                }
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                                // has_more_pages and items are required. Either one missing gives
                                // onFailure for the list that matches path.
                                boolean hasMore = response.getJSONObject("data").getBoolean("has_more_pages");
                                JSONArray items = response.getJSONObject("data").getJSONArray("items");
                                // Each item must carry id, name, profile_picture.url and both
                                // following booleans. One missing key in any item throws, and the
                                // rows already built are discarded with the rest of the page.
                                List<ResultRow> list = new ArrayList<>();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    ResultRow row = new ResultRow();
                                    // The text holds the name.
                                    row.setUserId(item.getString("id"));
                                    row.setText(item.getString("name"));
                                    row.setUrl(item.getJSONObject("profile_picture").getString("url"));
                                    // selected records whether the current user follows this
                                    // person, and expanded whether this person follows the current
                                    // user.
                                    row.setSelected(item.getBoolean("is_current_user_following_this_user"));
                                    row.setExpanded(item.getBoolean("is_this_user_following_current_user"));
                                    list.add(row);
                                }
                                // For example, two items with has_more_pages true give onLoaded
                                // with two rows and true, and an empty items array gives onLoaded
                                // with an empty list.
                                switch (path){
                                    case "/user/ID/followings/lazy":
                                        if(followingsListener != null)
                                        {
                                            followingsListener.onLoaded(list,hasMore);
                                        }
                                        break;
                                    case "/user/ID/followers/lazy":
                                        if(followersListener != null)
                                        {
                                            followersListener.onLoaded(list,hasMore);
                                        }
                                        break;
                                }
                            }
                            else
                            {
                                // A refusal with a non-success status_code is reported through
                                // onError, separate from a parse error.
                                switch (path){
                                    case "/user/ID/followings/lazy":
                                        try{
                                            if(followingsListener != null)
                                            {
                                                followingsListener.onError(response.getString("message"));
                                            }
                                        }catch (JSONException e){
                                            if(followingsListener != null)
                                            {
                                                followingsListener.onError("Following people data couldn't be fetched!");
                                            }
                                        }
                                        break;
                                    case "/user/ID/followers/lazy":
                                        try{
                                            if(followersListener != null)
                                            {
                                                followersListener.onError(response.getString("message"));
                                            }
                                        }catch (JSONException e){
                                            if(followersListener != null)
                                            {
                                                followersListener.onError("Follower people data couldn't be fetched!");
                                            }
                                        }
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            // Listeners get a fixed text here, not the exception message as follow
                            // and unfollow pass on.
                            e.printStackTrace();
                            switch (path){
                                case "/user/ID/followings/lazy":
                                    if(followingsListener != null)
                                    {
                                        followingsListener.onFailure("Couldn't read following people data");
                                    }
                                    break;
                                case "/user/ID/followers/lazy":
                                    if(followersListener != null)
                                    {
                                        followersListener.onFailure("Couldn't read follower people data");
                                    }
                                    break;
                            }
                        }
                    }
                });
    }

    public void setFollowersCallback(PostsCallback followersListener) {
        this.followersListener = followersListener;
    }

    public void setUnfollowListener(ActionCallback unfollowListener) {
        this.unfollowListener = unfollowListener;
    }

    public void loadFollowers(String userId, int page){
        loadPeople(userId, "/user/ID/followers/lazy", page);
    }

    /**
     * Follows the same steps as follow, with the unfollow path and unfollowListener; the body
     * still names the session user as follower_id, and position is only handed back in onSuccess.
     */
    public void unfollow(final String position, String accountId) {
        final ProgressDialog progress;
        progress = new ProgressDialog(context);
        progress.setMessage("Processing...");
        progress.setCancelable(false);
        progress.show();
        try{
            JSONObject json = new JSONObject();
            json.put("follower_id", session.getUserId());
            StringEntity entity = new StringEntity(json.toString());
            ApiClient.postWithTokenById(context, accountId, session.getToken(), "/user/ID/unfollow", entity,
                    new JsonHttpResponseHandler(){
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // The dialog is closed first, so the screen is usable again even if
                            // the listener call below throws.
                            progress.dismiss();
                            try{
                                if(unfollowListener != null)
                                {
                                    if(errorResponse != null){
                                        unfollowListener.onError(errorResponse.getString("message"));
                                    }
                                    else
                                    {
                                        unfollowListener.onError("An error occurred!");
                                    }
                                }
                            }catch (JSONException e){
                                if(unfollowListener != null)
                                {
                                    unfollowListener.onError("An error occurred!");
                                }
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // Dismissal comes before the status check, so every reply that reaches
                            // this method closes the dialog.
                            progress.dismiss();
                            try{
                                // A 2xx reply with a non-success status_code is reported as
                                // onError with the server message when present.
                                if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                                    if(unfollowListener != null)
                                    {
                                        unfollowListener.onSuccess(position);
                                    }
                                } else {
                                    try{
                                        if(unfollowListener != null)
                                        {
                                            // For example, a reply with a non-success status_code
                                            // and "message": "Not following" gives onError("Not
                                            // following").
                                            unfollowListener.onError(response.getString("message"));
                                        }
                                    }catch (JSONException e){
                                        if(unfollowListener != null)
                                        {
                                            unfollowListener.onError("An error occurred!");
                                        }
                                    }
                                }
                            }catch (JSONException e){
                                // A reply without status_code is reported through onFailure
                                // with the exception text.
                                e.printStackTrace();
                                if(unfollowListener != null)
                                {
                                    unfollowListener.onFailure(e.getMessage());
                                }
                            }
                        }
                    });
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            if(unfollowListener != null)
            {
                unfollowListener.onFailure(e.getMessage());
            }
            // As in follow, no request went out on this path, and the listener runs before the
            // dialog closes.
            progress.dismiss();
        }catch (JSONException e){
            e.printStackTrace();
            if(unfollowListener != null)
            {
                unfollowListener.onFailure(e.getMessage());
            }
            progress.dismiss();
        }
    }

    public void setSearchListener(PostsCallback searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Only the token, keyword and page are passed; no user id goes with a search, and no progress
     * dialog is shown.
     */
    public void searchUsers(String keyword, int page) {
        ApiClient.searchPagedEncoded(context, session.getToken(), "/search/user", keyword, String.valueOf(page), null, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try{
                    if(searchListener != null)
                    {
                        if(errorResponse != null){
                            // A JSON error body with message passes that text on; no body, or a
                            // body without message, gives the fixed text.
                            searchListener.onError(errorResponse.getString("message"));
                        }
                        else
                        {
                            searchListener.onError("Following people data couldn't be fetched!");
                        }
                    }
                }catch (JSONException e){
                    if(searchListener != null)
                    {
                        searchListener.onError("Following people data couldn't be fetched!");
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // status_code is not checked here. Any 2xx body with data.has_more_pages and
                    // data.items is taken as results. A body without them gives onFailure.
                    boolean hasMore = response.getJSONObject("data").getBoolean("has_more_pages");
                    JSONArray items = response.getJSONObject("data").getJSONArray("items");
                    List<ResultRow> list = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // Search rows set only id, name and picture URL; follow flags in the
                        // reply, if any, are not read, so selected and expanded keep ResultRow's
                        // defaults.
                        ResultRow row = new ResultRow();
                        row.setUserId(item.getString("id"));
                        row.setText(item.getString("name"));
                        row.setUrl(item.getJSONObject("profile_picture").getString("url"));
                        list.add(row);
                    }
                    if(searchListener != null)
                    {
                        // has_more_pages comes straight from data, so a caller asking for the next
                        // page should use it rather than the row count.
                        searchListener.onLoaded(list,hasMore);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(searchListener != null)
                    {
                        // One bad item replaces the whole page with this failure; rows parsed
                        // before it are not delivered.
                        searchListener.onFailure("Couldn't read following people data");
                    }
                }
            }
        });
    }
}
