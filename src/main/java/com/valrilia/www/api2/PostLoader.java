/*
 * Loads posts from the API and turns each JSON post into a Place, sending list results to a
 * PostListCallback and single-post results to a PostDetailCallback. Both loads use the auth token
 * from UserPreferences built on the given Context and report back through response handlers. Post
 * fields are stored in Place setters whose names describe places, so consumers must follow the
 * mapping used here. Every failure, whether transport, a server status or malformed JSON, reaches
 * the registered callback as one onMessage call, because neither callback has a separate error
 * method.
 */
package com.valrilia.www.api2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.valrilia.www.api.ApiClient;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLoader {

    /**
     * onPostList carries the sponsored posts of page 1, while onPostListWithMore carries the
     * regular posts of any page together with the has_more_pages flag.
     */
    public interface PostListCallback {
        public void onPostList(List<Place> posts);
        public void onPostListWithMore(List<Place> posts, boolean hasMore);
        public void onMessage(String message);
    }

    /**
     * Receives one fully parsed post from loadPost, or a message when it cannot be loaded.
     */
    public interface PostDetailCallback {
        public void onPost(Place post);
        public void onMessage(String message);
    }

    private Context context;
    private PostListCallback listCallback;
    private PostDetailCallback detailCallback;

    private UserPreferences settings;

    public PostLoader(Context context) {
        this.context = context;
        this.settings = new UserPreferences(context);
    }

    public void setListCallback(PostListCallback listCallback) {
        this.listCallback = listCallback;
    }

    public void setDetailCallback(PostDetailCallback detailCallback) {
        this.detailCallback = detailCallback;
    }


    /**
     * Fetches one page of posts filtered by type and name through the search endpoint; the
     * remaining search arguments are fixed values, and pageNumber is sent as a string.
     */
    public void loadPosts(final int pageNumber, String type, String name) {
        ApiClient.searchPaged(this.context, settings.getToken(), "/post", "", name, 1000.0, 1000.0, String.valueOf(pageNumber), null, "", "", type, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONArray entries;
                    // Success needs both a success status_code and a data field that is present
                    // and not JSON null; otherwise the server message, or a fixed text, is
                    // reported.
                    if (ApiClient.isSuccessCode(response.getInt("status_code")) && !response.isNull("data")) {
                        boolean hasMorePages = response.getJSONObject("data").getBoolean("has_more_pages");
                        // only the first page carries the sponsored posts
                        if (pageNumber == 1 && response.getJSONObject("data").getJSONArray("sponsored").length() > 0) {
                            entries = response.getJSONObject("data").getJSONArray("sponsored");

                            final List<Place> sponsored = new ArrayList<>();
                            for (int index = 0; index < entries.length(); index++) {
                                JSONObject jsonPlace = entries.getJSONObject(index);
                                // Sponsored and regular posts share one mapping: phone holds the
                                // image url, logoUrl the thumbnail, website the description, hours
                                // the slug_url and city the type.
                                Place place = new Place();
                                place.setId(jsonPlace.getString("id"));
                                place.setTitle(jsonPlace.getString("title"));
                                place.setSubtitle(jsonPlace.getString("sub_title"));
                                place.setPhone(jsonPlace.getJSONObject("image").getString("url"));
                                place.setLogoUrl(jsonPlace.getJSONObject("image").getString("thumb_url"));
                                place.setWebsite(jsonPlace.getString("description"));
                                place.setHours(jsonPlace.getString("slug_url"));
                                place.setCity(jsonPlace.getString("type"));
                                // The open flag is the only thing that tells sponsored posts from
                                // regular ones, which are set false below.
                                place.setOpen(true);
                                // opt returns null only when price is absent, so any present price
                                // key passes this check, and an absent price leaves photoUrl
                                // unset.
                                if (!(jsonPlace.opt("price") == null)) {
                                    place.setPhotoUrl(jsonPlace.getString("price"));
                                }
                                // When location is present it must be an object with a name, or
                                // the exception aborts the whole page.
                                if (jsonPlace.has("location")) {
                                    place.setReviewSummary(jsonPlace.getJSONObject("location").getString("name"));
                                }

                                sponsored.add(place);
                            }
                            if (listCallback != null) {
                                listCallback.onPostList(sponsored);
                            }
                        }

                        // The entries variable is reused for the regular items, and a missing
                        // items array also sends the page to the outer catch.
                        entries = response.getJSONObject("data").getJSONArray("items");

                        final List<Place> posts = new ArrayList<>();
                        for (int index = 0; index < entries.length(); index++) {
                            JSONObject jsonPlace = entries.getJSONObject(index);
                            Place place = new Place();
                            place.setId(jsonPlace.getString("id"));
                            place.setTitle(jsonPlace.getString("title"));
                            place.setSubtitle(jsonPlace.getString("sub_title"));
                            place.setPhone(jsonPlace.getJSONObject("image").getString("url"));
                            place.setLogoUrl(jsonPlace.getJSONObject("image").getString("thumb_url"));
                            place.setWebsite(jsonPlace.getString("description"));
                            place.setHours(jsonPlace.getString("slug_url"));
                            place.setCity(jsonPlace.getString("type"));
                            place.setOpen(false);
                            if (!(jsonPlace.opt("price") == null)) {
                                place.setPhotoUrl(jsonPlace.getString("price"));
                            }
                            if (jsonPlace.has("location")) {
                                place.setReviewSummary(jsonPlace.getJSONObject("location").getString("name"));
                            }

                            posts.add(place);
                        }
                        // The regular list is delivered even when it is empty, so the receiver
                        // learns has_more_pages on every successful page.
                        if (listCallback != null) {
                            listCallback.onPostListWithMore(posts, hasMorePages);
                        }
                    } else {
                        try {
                            if (listCallback != null) {
                                listCallback.onMessage(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            if (listCallback != null) {
                                listCallback.onMessage("Couldn't read news!");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listCallback != null) {
                        listCallback.onMessage("Couldn't read news!");
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable error, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, error, errorResponse);
                try {
                    if (listCallback != null) {
                        if (!(errorResponse == null)) {
                            listCallback.onMessage(errorResponse.getString("message"));
                        } else {
                            listCallback.onMessage("Couldn't read news!");
                        }
                    }
                } catch (JSONException e) {
                    if (listCallback != null) {
                        listCallback.onMessage("Couldn't read news!");
                    }
                }
            }
        });
    }

    /**
     * Fetches a single post; the id is passed as its own argument next to the path template
     * containing ID.
     */
    public void loadPost(String postID) {
        ApiClient.getWithTokenShowAllById(this.context, postID, settings.getToken(), "/post/ID", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (ApiClient.isSuccessCode(response.getInt("status_code")) && !response.isNull("data")) {
                        JSONObject features = response.getJSONObject("data");
                        String[] contacts;

                        Place place = new Place();
                        place.setId(features.getString("id"));
                        place.setTitle(features.getString("title"));
                        place.setSubtitle(features.getString("sub_title"));
                        place.setPhone(features.getJSONObject("image").getString("url"));
                        place.setLogoUrl(features.getJSONObject("image").getString("thumb_url"));
                        place.setWebsite(features.getString("description"));
                        place.setHours(features.getString("slug_url"));
                        place.setCity(features.getString("type"));
                        // Only the detail load fills type, using the diff_for_humans text.
                        place.setType(features.getString("diff_for_humans"));
                        place.setOpen(false);
                        if (!(features.opt("price") == null)) {
                            place.setPhotoUrl(features.getString("price"));
                        }
                        if (features.has("location")) {
                            place.setReviewSummary(features.getJSONObject("location").getString("name"));
                        }
                        // Outlet data is optional, and when it is present, description holds the
                        // outlet id, priceRange its name and tags its phone numbers.
                        if (features.has("outlet")) {
                            place.setDescription(features.getJSONObject("outlet").getString("id"));
                            place.setPriceRange(features.getJSONObject("outlet").getString("name"));
                            // the outlet's main phone comes first, followed by any additional contacts
                            if (features.getJSONObject("outlet").has("additional_contacts")) {
                                // The array is one longer than additional_contacts so the main
                                // phone fits at index 0; two additional contacts, for example,
                                // give three elements, with the extras at indices 1 and 2.
                                contacts = new String[features.getJSONObject("outlet").getJSONArray("additional_contacts").length() + 1];
                                contacts[0] = features.getJSONObject("outlet").getString("phone");
                                for (int index = 0; index < features.getJSONObject("outlet").getJSONArray("additional_contacts").length(); index++) {
                                    contacts[index + 1] = features.getJSONObject("outlet").getJSONArray("additional_contacts").getString(index);
                                }
                            } else {
                                // Without additional_contacts the tags hold only the main phone.
                                contacts = new String[]{features.getJSONObject("outlet").getString("phone")};
                            }
                            place.setTags(contacts);
                        }

                        if (detailCallback != null) {
                            detailCallback.onPost(place);
                        }
                    } else {
                        try {
                            if (detailCallback != null) {
                                detailCallback.onMessage(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            if (detailCallback != null) {
                                detailCallback.onMessage("Couldn't read news!");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (detailCallback != null) {
                        detailCallback.onMessage("Couldn't read news!");
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable error, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, error, errorResponse);
                try {
                    if (detailCallback != null) {
                        if (!(errorResponse == null)) {
                            detailCallback.onMessage(errorResponse.getString("message"));
                        } else {
                            detailCallback.onMessage("Couldn't read news!");
                        }
                    }
                } catch (JSONException e) {
                    if (detailCallback != null) {
                        detailCallback.onMessage("Couldn't read news!");
                    }
                }
            }
        });
    }
}
