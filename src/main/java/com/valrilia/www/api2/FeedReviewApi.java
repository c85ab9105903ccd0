/*
 * Loads a paged activity feed and single reviews over authenticated GETs, and turns each JSON
 * reply into model objects that are handed to callbacks held in fields. The callbacks are set
 * through setFeedCallback and setReviewListener and are read only when a reply arrives. So a
 * listener set after a load call but before its reply still receives the result, while a null
 * listener means the result is dropped. Problems the server reports, including a failing
 * status_code, go to onError. A JSONException while decoding a successful reply goes to onFailure
 * instead.
 */
package com.valrilia.www.api2;

import android.content.Context;

import com.valrilia.www.api.ApiClient;
import com.valrilia.www.callbacks.ActivityListCallback;
import com.valrilia.www.callbacks.ReviewCallback;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Activity2;
import com.valrilia.www.models.Link;
import com.valrilia.www.models.SearchResult;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedReviewApi {

    private Context context;
    private UserPreferences session;
    /**
     * Both listeners are optional, and each use of them below is guarded by a null check.
     */
    private ActivityListCallback feedListener;
    private ReviewCallback reviewListener;

    public FeedReviewApi(Context context) {
        this.context = context;
        this.session = new UserPreferences(this.context);
    }

    /**
     * page is sent to ApiClient.getPaged as a string. The reply's data.has_more_pages is passed
     * along with the list so the caller can decide whether to request another page.
     */
    public void loadFeed(int page){
        ApiClient.getPaged(this.context, session.getToken(), "/feed",
                String.valueOf(page), null, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                                // The whole page is decoded before anything is delivered. If any
                                // item lacks a required field, the method throws and the entire
                                // page is reported through onFailure instead of as a partial list.
                                boolean hasMorePage = response.getJSONObject("data").getBoolean("has_more_pages");
                                JSONArray list = response.getJSONObject("data").getJSONArray("items");
                                List<Activity2> activities = new ArrayList<>();
                                for(int i=0; i<list.length(); i++){
                                    JSONObject jsonObject = list.getJSONObject(i);
                                    Activity2 activity = new Activity2();
                                    // The current user id is read from a fresh UserPreferences for
                                    // each item and stored on every activity in the page.
                                    activity.setCurrentUserId(new UserPreferences(context).getUserId());
                                    activity.setActorName(jsonObject.getJSONObject("author").getString("name"));
                                    activity.setActorId(jsonObject.getJSONObject("author").getString("id"));
                                    activity.setActorPhoto(jsonObject.getJSONObject("author").getJSONObject("profile_picture").getString("url"));

                                    activity.setType(jsonObject.getString("type"));
                                    activity.setOutletId(jsonObject.getJSONObject("outlet").getString("id"));
                                    activity.setOutletName(jsonObject.getJSONObject("outlet").getString("name"));

                                    // Activity2 slots are filled by this mapping: outletAddress
                                    // gets created_at.date, outletPhoto gets diff_for_humans and
                                    // timestamp gets status. Code that reads Activity2 must follow
                                    // the same mapping.
                                    activity.setOutletAddress(jsonObject.getJSONObject("created_at").getString("date"));

                                    activity.setOutletPhoto(jsonObject.getString("diff_for_humans"));
                                    activity.setTimestamp(jsonObject.getString("status"));


                                    // actionId is set only for userReviewedOutlet items whose
                                    // additional object is present and non-null, and it stays
                                    // unset otherwise. For example, additional {"id":"42"} gives
                                    // actionId "42".
                                    if(jsonObject.getString("type").equals("userReviewedOutlet")){
                                        if(!jsonObject.isNull("additional")) {
                                            activity.setActionId(jsonObject.getJSONObject("additional").getString("id"));
                                        }
                                    }

                                    // isNull is true both for a missing key and for a JSON null,
                                    // so items without companions skip the loop entirely.
                                    if(!jsonObject.isNull("with")){
                                        JSONArray with = jsonObject.getJSONArray("with");
                                        for(int k=0; k<with.length(); k++){
                                            // In a single pass, each entry in with adds its id
                                            // through addLikerId, its name through addFriendName
                                            // and its picture url through addFriendId, so the
                                            // three additions line up per entry. An entry missing
                                            // profile_picture throws and fails the whole page.
                                            activity.addLikerId(with.getJSONObject(k).getString("id"));
                                            activity.addFriendName(with.getJSONObject(k).getString("name"));
                                            activity.addFriendId(with.getJSONObject(k).getJSONObject("profile_picture").getString("url"));
                                        }
                                    }
                                    activities.add(activity);
                                }
                                if(feedListener != null){
                                    feedListener.onLoaded(activities, hasMorePage);
                                }
                            }else{
                                // A status_code that does not pass reports the server's message,
                                // or "Couldn't read Feed!" if message is absent.
                                try {
                                    if(feedListener != null){
                                        feedListener.onError(response.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    if(feedListener != null){
                                        feedListener.onError("Couldn't read Feed!");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(feedListener != null){
                                feedListener.onFailure("Couldn't read Feed!");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // When an error body is present, its message is used. A null body, or a
                        // body without message, yields "Couldn't read Feed!".
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        try {
                            if(feedListener != null){
                                if(errorResponse != null){
                                        feedListener.onError(errorResponse.getString("message"));
                                }else{
                                    feedListener.onError("Couldn't read Feed!");

                                }
                            }
                        } catch (JSONException e) {
                            if(feedListener != null){
                                feedListener.onError("Couldn't read Feed!");
                            }
                        }
                    }
                });
    }

    /**
     * This replaces any earlier feed callback, and requests already in flight will deliver to the
     * new one.
     */
    public void setFeedCallback(ActivityListCallback listener){
        this.feedListener = listener;
    }

    /**
     * The same replacement rule as setFeedCallback applies here, for review replies.
     */
    public void setReviewListener(ReviewCallback listener){
        this.reviewListener = listener;
    }

    /**
     * The review id and the /review/ID path are passed to ApiClient together. The reply's data
     * object is then flattened into a single SearchResult.
     */
    public void loadReview(String reviewId){
        ApiClient.getWithTokenShowAllById(context, reviewId, session.getToken(), "/review/ID", null, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                        JSONObject jsonObject = response.getJSONObject("data");
                        SearchResult searchResult = new SearchResult();
                        // SearchResult slots are filled by this mapping: type holds the review id
                        // and title the comment. subtitle holds the outlet id, id the outlet name,
                        // imageUrl the outlet location and url the outlet cover url.
                        searchResult.setType(jsonObject.getString("id"));
                        searchResult.setTitle(jsonObject.getString("comment"));
                        searchResult.setSubtitle(jsonObject.getJSONObject("outlet").getString("id"));
                        searchResult.setId(jsonObject.getJSONObject("outlet").getString("name"));
                        searchResult.setImageUrl(jsonObject.getJSONObject("outlet").getString("location"));

                        searchResult.setUrl(jsonObject.getJSONObject("outlet").getJSONObject("cover").getString("url"));

                        // The mapping continues: latitude holds the reviewer's id, longitude the
                        // reviewer's name, city the reviewer's picture url and postalCode the
                        // created_at date.
                        searchResult.setLatitude(jsonObject.getJSONObject("user").getString("id"));
                        searchResult.setLongitude(jsonObject.getJSONObject("user").getString("name"));

                        searchResult.setCity(jsonObject.getJSONObject("user").getJSONObject("profile_picture").getString("url"));
                        searchResult.setPostalCode(jsonObject.getJSONObject("created_at").getString("date"));

                        // region holds diff_for_humans, count holds total_like, label holds slug
                        // and highlight holds rating_avg, all as strings. liked and edit_mode are
                        // read with getBoolean, which accepts JSON booleans or the strings "true"
                        // and "false" and throws on anything else.
                        searchResult.setRegion(jsonObject.getString("diff_for_humans"));
                        searchResult.setCount(jsonObject.getString("total_like"));
                        searchResult.setSelected(jsonObject.getBoolean("liked"));
                        searchResult.setLabel(jsonObject.getString("slug"));

                        searchResult.setHighlight(jsonObject.getString("rating_avg"));
                        searchResult.setExpanded(jsonObject.getBoolean("edit_mode"));

                        // A missing images key throws and lands in the outer catch. An empty array
                        // means setItems is never called on the SearchResult.
                        if(jsonObject.getJSONArray("images")!=null && jsonObject.getJSONArray("images").length()>0){
                            JSONArray images = jsonObject.getJSONArray("images");
                            List<Link> imageLinks = new ArrayList<>();
                            for(int i=0; i<images.length(); i++){
                                Link link = new Link();
                                JSONObject imageItem = images.getJSONObject(i);
                                // Each Link holds an image's id, full url and thumbnail url.
                                link.setId(imageItem.getString("id"));
                                link.setImageUrl(imageItem.getJSONObject("image").getString("url"));
                                link.setThumbUrl(imageItem.getJSONObject("image").getString("thumb_url"));
                                imageLinks.add(link);
                            }
                            // The image links keep the order in which the server listed them.
                            searchResult.setItems(imageLinks);
                        }

                        if(reviewListener != null){
                            reviewListener.onLoaded(searchResult);
                        }

                    }else{
                        try {
                            if(reviewListener != null){
                                reviewListener.onError(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            if(reviewListener != null){
                                reviewListener.onError("Couldn't read review!");
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Any missing or mistyped field on the success branch ends up here and is
                    // reported through onFailure, not onError.
                    e.printStackTrace();
                    if(reviewListener != null){
                        reviewListener.onFailure("Couldn't read Feed!");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    if(reviewListener != null){
                        // This follows the same fallback pattern as the feed: the server's message
                        // when it can be read, otherwise the fixed review text.
                        if(errorResponse != null){
                            reviewListener.onError(errorResponse.getString("message"));
                        }else{
                            reviewListener.onError("Couldn't read review!");

                        }
                    }
                } catch (JSONException e) {
                    if(reviewListener != null){
                        reviewListener.onError("Couldn't read review!");
                    }
                }
            }
        });
    }
}
