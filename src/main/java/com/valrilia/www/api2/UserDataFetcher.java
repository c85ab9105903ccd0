/*
 * Loads data about one user: a profile summary with follower, following and review counts, that
 * user's personal activity feed page by page, and that user's reviews page by page. Each method
 * sends an asynchronous GET through ApiClient with the token from the UserPreferences built in the
 * constructor, and reports through one of three listener fields. Those fields are null until their
 * setters run and are null-checked before every call, so results arriving with no listener are
 * dropped. A reply is judged by its status_code field: a non-success code goes to the error
 * callback with the server message, and a missing required key goes to the parse or failure
 * callback. Only fetchUser shows a progress dialog.
 */
package com.valrilia.www.api2;

import android.app.ProgressDialog;
import android.content.Context;

import com.valrilia.www.api.ApiClient;
import com.valrilia.www.callbacks.ActivityListCallback;
import com.valrilia.www.callbacks.CheckinCallback;
import com.valrilia.www.callbacks.ReviewsCallback;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Activity2;
import com.valrilia.www.models.Link;
import com.valrilia.www.models.SearchResult;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class UserDataFetcher {

    private Context context;
    private UserPreferences session;

    /**
     * Receives loadFeed pages through onLoaded, server refusals through onError and unreadable
     * pages through onFailure.
     */
    private ActivityListCallback feedListener;
    /**
     * Receives fetchReviews results; its error texts are the same as the feed's.
     */
    private ReviewsCallback reviewsListener;
    /**
     * Receives fetchUser results through onUserLoaded, onUserLoadFailed and onUserParseError.
     */
    private CheckinCallback profileListener;
    public UserDataFetcher(Context context)
    {
        this.context = context;
        session = new UserPreferences(context);
    }
    public void setFeedListener(ActivityListCallback callback)
    {
        this.feedListener = callback;
    }
    public void setReviewsCallback(ReviewsCallback callback)
    {
        this.reviewsListener = callback;
    }
    public void setCallback(CheckinCallback callback)
    {
        this.profileListener = callback;
    }
    /**
     * The dialog is left cancelable, so the user may close it before the reply arrives; the
     * handlers still call dismiss and notify the listener afterwards.
     */
    public void fetchUser(String userId)
    {
        final ProgressDialog progress;
        progress = new ProgressDialog(context);
        progress.setMessage("Loading...");
        progress.show();
        // userId picks whose stat summary is fetched; the reply's data object supplies every
        // argument of onUserLoaded.
        ApiClient.getWithTokenShowAllById(context, userId, session.getToken(), "/user/ID/stat", null,
            new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                            JSONObject item = response.getJSONObject("data");
                            // The eleven arguments are id, name, username, an empty fourth string,
                            // picture URL, total.follower, total.following, total.review,
                            // is_following, point and level. If any key is missing, the exception
                            // comes before onUserLoaded runs and leads to onUserParseError.
                            progress.dismiss();
                            if(profileListener != null)
                            {
                                profileListener.onUserLoaded(item.getString("id"),item.getString("name"),item.getString("username"),"",
                                        item.getJSONObject("profile_picture").getString("url"),item.getJSONObject("total").getString("follower"),
                                        item.getJSONObject("total").getString("following"),item.getJSONObject("total").getString("review"), item.getBoolean("is_following"), item.getString("point"),item.getString("level"));
                            }
                        }
                        else
                        {
                            progress.dismiss();
                            try{
                                if(profileListener != null)
                                {
                                    profileListener.onUserLoadFailed(response.getString("message"));
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                if(profileListener != null)
                                {
                                    profileListener.onUserLoadFailed("User data couldn't be fetched!");
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                if(profileListener != null)
                                {
                                    profileListener.onUserLoadFailed("User data couldn't be fetched!");
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // A reply without status_code or with an incomplete data object lands
                        // here, separate from the server refusals above.
                        e.printStackTrace();
                        progress.dismiss();
                        if(profileListener != null)
                        {
                            profileListener.onUserParseError("Couldn't read user data");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Dismissed before the listener runs, so the dialog is gone on every failure
                    // path.
                    progress.dismiss();
                    try{
                        if(profileListener != null)
                        {
                            if(errorResponse != null){
                                profileListener.onUserLoadFailed(errorResponse.getString("message"));
                            }
                            else
                            {
                                profileListener.onUserLoadFailed("User data couldn't be fetched!");
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        if(profileListener != null)
                        {
                            profileListener.onUserLoadFailed("User data couldn't be fetched!");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        if(profileListener != null)
                        {
                            profileListener.onUserLoadFailed("User data couldn't be fetched!");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure whose body is plain text is sent to the handler above with a null
                    // object, so it too closes the dialog and reports the fixed text.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

            });
    }

    /**
     * userId picks whose personal feed is read; page is sent as its decimal string with no range
     * check.
     */
    public void loadFeed(String userId, int page){
        ApiClient.getWithTokenPaged(context, userId, session.getToken(), "/user/ID/feed/personal", String.valueOf(page),null,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        try{
                            if(feedListener != null)
                            {
                                if(errorResponse != null){
                                    feedListener.onError(errorResponse.getString("message"));
                                }
                                else
                                {
                                    feedListener.onError("Couldn't read Feed!");
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            if(feedListener != null)
                            {
                                feedListener.onError("Couldn't read Feed!");
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            if(feedListener != null)
                            {
                                feedListener.onError("Couldn't read Feed!");
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                                // has_more_pages and items are both required. Either one missing
                                // fails the whole page with onFailure; no partial list is
                                // delivered.
                                boolean hasMore = response.getJSONObject("data").getBoolean("has_more_pages");
                                JSONArray items = response.getJSONObject("data").getJSONArray("items");
                                List<Activity2> list = new ArrayList<>();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    Activity2 row = new Activity2();
                                    // Each row records the session user's id, read through a new
                                    // UserPreferences for every row rather than the session field.
                                    row.setCurrentUserId(new UserPreferences(context).getUserId());
                                    row.setActorName(item.getJSONObject("author").getString("name"));
                                    row.setActorId(item.getJSONObject("author").getString("id"));
                                    row.setActorPhoto(item.getJSONObject("author").getJSONObject("profile_picture").getString("url"));
                                    // type is read again below to decide whether additional is
                                    // looked at.
                                    row.setType(item.getString("type"));
                                    row.setOutletId(item.getJSONObject("outlet").getString("id"));
                                    row.setOutletName(item.getJSONObject("outlet").getString("name"));
                                    // Several setters receive keys other than their names:
                                    // outletAddress gets created_at.date, outletPhoto gets
                                    // diff_for_humans and timestamp gets status.
                                    row.setOutletAddress(item.getJSONObject("created_at").getString("date"));
                                    row.setOutletPhoto(item.getString("diff_for_humans"));
                                    row.setTimestamp(item.getString("status"));
                                    // actionId is set only for userReviewedOutlet items whose
                                    // additional is a JSON object. A null or Integer additional,
                                    // such as 0, leaves it unset, and any other non-object value
                                    // throws and fails the whole page.
                                    if(item.getString("type").equals("userReviewedOutlet"))
                                    {
                                        if(!item.isNull("additional")){
                                            if(!(item.get("additional") instanceof Integer)){
                                                row.setActionId(item.getJSONObject("additional").getString("id"));
                                            }
                                        }
                                    }
                                    // points is optional; when present it is stored through
                                    // setComment.
                                    if (item.has("points"))
                                    {
                                        row.setComment(item.getString("points"));
                                    }
                                    // with may be missing or null. Each account in it adds one id
                                    // through addLikerId, one name through addFriendName and one
                                    // picture URL through addFriendId, so the three lists grow
                                    // together.
                                    if (!item.isNull("with")) {
                                        JSONArray accounts = item.getJSONArray("with");
                                        for (int j = 0; j < accounts.length(); j++) {
                                            row.addLikerId(accounts.getJSONObject(j).getString("id"));
                                            row.addFriendName(accounts.getJSONObject(j).getString("name"));
                                            row.addFriendId(accounts.getJSONObject(j).getJSONObject("profile_picture").getString("url"));
                                        }
                                    }
                                    list.add(row);
                                }
                                // For example, three valid items with has_more_pages false give
                                // onLoaded with three rows and false.
                                if(feedListener != null)
                                {
                                    feedListener.onLoaded(list,hasMore);
                                }
                            }
                            else
                            {
                                try{
                                    if(feedListener != null)
                                    {
                                        // A refusal without message gives the fixed text through
                                        // the catch below.
                                        feedListener.onError(response.getString("message"));
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    if(feedListener != null)
                                    {
                                        feedListener.onError("Couldn't read Feed!");
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                    if(feedListener != null)
                                    {
                                        feedListener.onError("Couldn't read Feed!");
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(feedListener != null)
                            {
                                // Any missing key in any item ends here, so the caller gets no
                                // rows for this page at all.
                                feedListener.onFailure("Couldn't read Feed!");
                            }
                        }
                    }
                });
    }

    /**
     * userName is not sent to the server. It is only copied into each row's longitude slot.
     * accountId selects whose reviews are fetched.
     */
    public void fetchReviews(String userName, String accountId, int page) {
        // accountId picks whose reviews are read, and page is sent as its decimal string.
        ApiClient.getWithTokenPaged(context, accountId, session.getToken(), "/user/ID/reviews", String.valueOf(page),null, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try{
                    if(reviewsListener != null)
                    {
                        // A JSON error body with message passes that text on; otherwise the fixed
                        // feed text is used.
                        if(errorResponse != null){
                            reviewsListener.onError(errorResponse.getString("message"));
                        }
                        else
                        {
                            reviewsListener.onError("Couldn't read Feed!");
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    if(reviewsListener != null)
                    {
                        reviewsListener.onError("Couldn't read Feed!");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(reviewsListener != null)
                    {
                        reviewsListener.onError("Couldn't read Feed!");
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                        boolean hasMore = response.getJSONObject("data").getBoolean("has_more_pages");
                        JSONArray items = response.getJSONObject("data").getJSONArray("items");
                        List<SearchResult> list = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            SearchResult row = new SearchResult();
                            // Values land in slots named otherwise: type holds the review id,
                            // title the comment, label the slug, subtitle the outlet id, id the
                            // outlet name and imageUrl the outlet location.
                            row.setType(item.getString("id"));
                            row.setTitle(item.getString("comment"));
                            row.setLabel(item.getString("slug"));
                            row.setSubtitle(item.getJSONObject("outlet").getString("id"));
                            row.setId(item.getJSONObject("outlet").getString("name"));
                            row.setImageUrl(item.getJSONObject("outlet").getString("location"));
                            // The outlet must have a cover with url, or the whole page fails.
                            row.setUrl(item.getJSONObject("outlet").getJSONObject("cover").getString("url"));
                            // Latitude and city are always empty. Longitude carries the userName
                            // argument unchanged.
                            row.setLatitude("");
                            row.setLongitude(userName);
                            row.setCity("");
                            // expanded holds edit_mode, postalCode the creation date, region
                            // diff_for_humans, count total_like, selected liked and highlight
                            // rating_avg.
                            row.setExpanded(item.getBoolean("edit_mode"));
                            row.setPostalCode(item.getJSONObject("created_at").getString("date"));
                            row.setRegion(item.getString("diff_for_humans"));
                            row.setCount(item.getString("total_like"));
                            row.setSelected(item.getBoolean("liked"));
                            row.setHighlight(item.getString("rating_avg"));
                            // getJSONArray throws when "images" is missing or not an array, and
                            // that fails the whole page via onFailure. An empty array
                            // leaves items unset rather than an empty list.
                            if(item.getJSONArray("images") != null)
                            {
                                if(item.getJSONArray("images").length() > 0){
                                    // For example, two images give a list of two links, in the
                                    // order of the array.
                                    JSONArray photos = item.getJSONArray("images");
                                    List<Link> itemList = new ArrayList<>();
                                    for (int j = 0; j < photos.length(); j++) {
                                        Link link = new Link();
                                        JSONObject photoItem = photos.getJSONObject(j);
                                        // Each link holds an image's id, full URL and thumbnail URL.
                                        link.setId(photoItem.getString("id"));
                                        link.setImageUrl(photoItem.getJSONObject("image").getString("url"));
                                        link.setThumbUrl(photoItem.getJSONObject("image").getString("thumb_url"));
                                        itemList.add(link);
                                    }
                                    row.setItems(itemList);
                                }
                            }
                            list.add(row);
                        }
                        // Rows are delivered only after every item parsed, with has_more_pages as
                        // read from data.
                        if(reviewsListener != null)
                        {
                            reviewsListener.onLoaded(list,hasMore);
                        }
                    }
                    else
                    {
                        try{
                            if(reviewsListener != null)
                            {
                                // A refusal without message gives the fixed feed text through the
                                // catch below.
                                reviewsListener.onError(response.getString("message"));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            if(reviewsListener != null)
                            {
                                reviewsListener.onError("Couldn't read Feed!");
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            if(reviewsListener != null)
                            {
                                reviewsListener.onError("Couldn't read Feed!");
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(reviewsListener != null)
                    {
                        // Any item missing a required key, or one image missing image.url or
                        // image.thumb_url, ends here and drops the whole page.
                        reviewsListener.onFailure("Couldn't read Feed!");
                    }
                }
            }
        });
    }
}
