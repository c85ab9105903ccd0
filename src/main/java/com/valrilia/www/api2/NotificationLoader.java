/*
 * Marks notifications as read and loads pages of them for the signed-in user, taking the token and
 * user id from UserPreferences built on the given Context. markAsRead reports its outcome through
 * the ActionCallback. loadPage turns each notification into a SearchHit and hands the lists to the
 * UsersCallback. Both requests answer through response handlers, which read the callback fields
 * only when they run, so an outcome whose callback is still null is dropped. Notification data is
 * stored in SearchHit setters whose names do not describe it, so anything reading these hits must
 * follow the field mapping in loadPage.
 */
package com.valrilia.www.api2;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.valrilia.www.api.ApiClient;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.callbacks.UsersCallback;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.SearchHit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLoader {

    private Context context;
    private ActionCallback actionCallback;
    private UsersCallback notificationCallback;

    private UserPreferences settings;

    public NotificationLoader(Context context) {
        this.context = context;
        this.settings = new UserPreferences(context);
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setCallback(UsersCallback notificationCallback) {
        this.notificationCallback = notificationCallback;
    }

    /**
     * Marks the notification with this id as read with a PUT whose JSON body carries the stored
     * user id. A progress dialog is shown for the whole call, and every path below dismisses it,
     * including the catch blocks that run when building the request throws.
     */
    public void markAsRead(String id) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", settings.getUserId());

            cz.msebera.android.httpclient.entity.StringEntity entity = new cz.msebera.android.httpclient.entity.StringEntity(json.toString());
            // The notification id is passed as its own argument next to the path template
            // containing ID; the handlers below run when the response arrives.
            ApiClient.putWithToken(this.context, id, settings.getToken(), "/notification/ID", entity, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject failedResult) {
                    super.onFailure(statusCode, headers, throwable, failedResult);
                    // The generic text stays when the server sent no JSON body or the body has no
                    // readable message.
                    String message = "Failed!";
                    if (!(failedResult == null)) {
                        try {
                            message = failedResult.getString("message");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    progressDialog.dismiss();
                    if (actionCallback != null) {
                        actionCallback.onFailure(message);
                    }
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Dismissed before parsing, so the dialog closes even when the body lacks
                    // status_code. In that case the exception goes to onError.
                    progressDialog.dismiss();
                    try {
                        // The body's status_code, not the HTTP outcome, decides success, and a
                        // body without it throws into the catch below and is reported through
                        // onError.
                        if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                            String message = response.getString("message");
                            if (actionCallback != null) {
                                actionCallback.onSuccess(message);
                            }

                        } else {
                            // A non-success status_code counts as a failure even when no message
                            // can be read, and then the generic text is used.
                            String message = "Failed!";
                            try {
                                message = response.getString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (actionCallback != null) {
                                actionCallback.onFailure(message);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (actionCallback != null) {
                            actionCallback.onError(e.getMessage());
                        }
                    }
                }
            });


        } catch (JSONException e1) {
            progressDialog.dismiss();
            if (actionCallback != null) {
                actionCallback.onError(e1.getMessage());
            }
            e1.printStackTrace();
        } catch (Exception e) {
            progressDialog.dismiss();
            if (actionCallback != null) {
                actionCallback.onError(e.getMessage());
            }
            e.printStackTrace();
        }

    }


    /**
     * Requests one page of notifications; pageNumber is sent as a string, and only the value 1
     * makes the global notifications get parsed.
     */
    public void loadPage(final int pageNumber) {
        ApiClient.getPaged(this.context, settings.getToken(), "/notifications", String.valueOf(pageNumber), null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject failedResult) {
                super.onFailure(statusCode, headers, throwable, failedResult);
                try {
                    if (notificationCallback != null) {
                            if (!(failedResult == null)) {
                                notificationCallback.onMessage(failedResult.getString("message"));
                            } else {
                                notificationCallback.onMessage("Couldn't read Notifications!");
                            }
                    }
                } catch (JSONException e3) {
                    if (notificationCallback != null) {
                        notificationCallback.onMessage("Couldn't read Notifications!");
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        // Read before anything else, so a response without has_more_pages fails as
                        // a whole into onError and no items callback fires.
                        boolean hasMorePages = response.getJSONObject("data").getBoolean("has_more_pages");
                        // global notifications come only with the first page; failing to read them is not fatal
                        try {
                            // Any JSONException in this block, such as a missing field on one
                            // global item, discards every global of this page but still lets the
                            // regular items below load.
                            if (pageNumber == 1 && response.getJSONObject("data").getJSONArray("global").length() > 0) {
                                JSONArray globalItems = response.getJSONObject("data").getJSONArray("global");

                                final List<SearchHit> globals = new ArrayList<>();
                                for (int index = 0; index < globalItems.length(); index++) {
                                    JSONObject jsonhit = globalItems.getJSONObject(index);
                                    // Global entries reuse SearchHit with fixed markers: name is
                                    // the literal global, subtitle and query are empty, verified
                                    // is always true, and an empty image_url becomes a null
                                    // location.
                                    SearchHit hit = new SearchHit();
                                    hit.setId(jsonhit.getString("id"));
                                    hit.setName("global");
                                    hit.setText(jsonhit.getString("text"));
                                    hit.setSubtitle("");
                                    hit.setQuery("");
                                    hit.setLocation((jsonhit.getString("image_url").isEmpty()) ? null : jsonhit.getString("image_url"));
                                    hit.setDate(jsonhit.getJSONObject("created_at").getString("date"));
                                    hit.setThumbnail(jsonhit.getString("diff_for_humans"));
                                    hit.setVerified(true);
                                    hit.setAvatarUrl(jsonhit.getString("source_id"));

                                    globals.add(hit);
                                }

                                // When globals are parsed, they arrive through onItems before the
                                // regular items arrive through onItemsWithMore, so a page 1
                                // receiver can get two calls in that order.
                                if (notificationCallback != null) {
                                    notificationCallback.onItems(globals);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Unlike the globals, a missing items array or a bad field in any single
                        // item aborts the whole page into the outer catch and onError.
                        JSONArray items = response.getJSONObject("data").getJSONArray("items");

                        final List<SearchHit> searchHits = new ArrayList<>();
                        for (int index = 0; index < items.length(); index++) {
                            JSONObject jsonhit = items.getJSONObject(index);
                            // Name holds the notification type, subtitle the sender's user id,
                            // query the sender's name, location the profile picture url, verified
                            // the seen flag and avatarUrl the source_id.
                            SearchHit hit = new SearchHit();
                            hit.setId(jsonhit.getString("id"));
                            hit.setName(jsonhit.getString("type"));
                            hit.setText(jsonhit.getString("text"));
                            hit.setSubtitle(jsonhit.getJSONObject("user").getString("id"));
                            hit.setQuery(jsonhit.getJSONObject("user").getString("name"));
                            hit.setLocation(jsonhit.getJSONObject("user").getJSONObject("profile_picture").getString("url"));
                            hit.setDate(jsonhit.getJSONObject("created_at").getString("date"));
                            hit.setThumbnail(jsonhit.getString("diff_for_humans"));
                            hit.setVerified(jsonhit.getBoolean("seen"));
                            hit.setAvatarUrl(jsonhit.getString("source_id"));

                            searchHits.add(hit);
                        }
                        if (notificationCallback != null) {
                            notificationCallback.onItemsWithMore(searchHits, hasMorePages);
                        }

                    } else {
                        // A non-success status_code is reported as a message rather than an error,
                        // with a fixed text when the body has no message.
                        try {
                            if (notificationCallback != null) {
                                notificationCallback.onMessage(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            if (notificationCallback != null) {
                                notificationCallback.onMessage("Couldn't read Notifications!");
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (notificationCallback != null) {
                        notificationCallback.onError("Couldn't read Notifications!");
                    }
                }
            }
        });
    }


}
