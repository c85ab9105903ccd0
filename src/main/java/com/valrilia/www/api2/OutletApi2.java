/*
 * Sends outlet and review requests through ApiClient's static helpers and turns each JSON reply
 * into app models or status messages for a listener. Each request is authorised with the token
 * from UserPreferences, and most bodies carry its user id. Each request method builds a JSON
 * entity or RequestParams and passes an anonymous JsonHttpResponseHandler whose onSuccess checks
 * status_code with ApiClient.isSuccessCode before reading anything else. Listeners live in fields,
 * so a setter must run before the request whose reply it should receive. fetchOutlet relies on the
 * static formatHours and formatTime helpers for opening-hour text. checkIn, submitSuggestion and
 * fetchMenus each show a ProgressDialog that their handlers dismiss.
 */
package com.valrilia.www.api2;

import android.app.ProgressDialog;
import android.content.Context;

import com.valrilia.www.api.ApiClient;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.callbacks.ItemCallback;
import com.valrilia.www.callbacks.LocationsCallback;
import com.valrilia.www.callbacks.ReviewsCallback;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Link;
import com.valrilia.www.models.Offer;
import com.valrilia.www.models.Place;
import com.valrilia.www.models.SearchResult;
import com.valrilia.www.models.SiblingOutlet;
import com.valrilia.www.models.Venue;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the outlet and review endpoints of ApiClient for one Context. Each request reports back
 * through the listener set for it. A listener left null means that request's outcome is dropped.
 * The ActionCallback listeners get a request that worked through onError and a refusal through
 * onSuccess, as in UserAccountManager.
 */
public class OutletApi2 {

    /**
     * Receives fetchOutlet's result. onLoaded gets the built Venue, onError gets an HTTP failure
     * or a server refusal message, and onFailure gets a fixed text when the reply can't be mapped
     * into a Venue.
     */
    private ItemCallback outletListener;
    private ActionCallback outletLikeListener;
    private ActionCallback outletUnlikeListener;
    private ActionCallback rateListener;
    /**
     * Shared by submitReview and updateReview, so a caller that runs both at once cannot tell from
     * the callback which request answered.
     */
    private ActionCallback reviewListener;
    private ActionCallback checkinListener;
    private ActionCallback suggestionListener;
    /**
     * likeReview hands this listener the caller's position string through onError instead of a
     * server message.
     */
    private ActionCallback reviewLikeListener;
    private ActionCallback reviewUnlikeListener;
    /**
     * deleteReviewImage calls only onSuccess and onError on this listener. Every outcome except a
     * success code arrives at onSuccess.
     */
    private ActionCallback imageDeleteListener;
    /**
     * The dialog fetchMenus shows; checkIn and submitSuggestion each keep their own.
     */
    private ProgressDialog progressDialog;
    /**
     * Builds the UserPreferences and the ProgressDialogs, and is passed to every ApiClient call
     * except submitReview's post, which takes no context.
     */
    private Context context;
    /**
     * getToken and getUserId are called at each request rather than cached here, so each call
     * sends whatever the preferences return at that moment.
     */
    private UserPreferences session;
    /**
     * Filled by setReviewsCallback. loadReviews reports each page of reviews to it.
     */
    private ReviewsCallback feedListener;
    /**
     * fetchPosts hands it a Venue that carries only the post list.
     */
    private ItemCallback scoopListener;
    /**
     * fetchMenus hands it the menu images as a list of Link items.
     */
    private LocationsCallback menuListener;

    /**
     * The UserPreferences is built once, from the same context, and kept for every request this
     * instance makes.
     */
    public OutletApi2(Context context) {
        this.context = context;
        this.session = new UserPreferences(this.context);
    }

    // Builds the display text for one day's opening shifts.
    private static String formatHours(JSONObject day) {

        // Starts empty and grows by one entry per shift. A JSON read error replaces it with a
        // fixed fallback range.
        String hours = "";

        try {
            // getBoolean throws when open is missing or can't be read as a boolean. That lands in
            // the catch and yields the fallback text.
            if (!day.getBoolean("open")) {
                hours = "CLOSED";
            } else {
                JSONArray schedule = day.getJSONArray("shifts");
                // Only the first shift decides between a shift list and OPEN 24 HOURS: a null
                // start or end there means round the clock. An empty shifts array makes
                // getJSONObject(0) throw, so it yields the fallback text instead of either label.
                if (!schedule.getJSONObject(0).isNull("start") && !schedule.getJSONObject(0).isNull("end")) {
                    for (int i = 0; i < schedule.length(); i++) {
                        // Stops at the first later shift that has a null bound, keeping the shifts
                        // already appended.
                        if (!schedule.getJSONObject(i).isNull("start") && !schedule.getJSONObject(i).isNull("end")) {
                            hours += formatTime(schedule.getJSONObject(i).getString("start"));
                            hours += "-";
                            hours += formatTime(schedule.getJSONObject(i).getString("end"));
                            hours += " | ";
                        } else {
                            break;
                        }
                    }
                    // Each shift appends " | ", and this drops only the last two characters, so
                    // one trailing space stays. For example, shifts 09:00–14:00 and 17:00–22:00
                    // give "9:00a-2:00p | 5:00p-10:00p ".
                    hours = hours.substring(0, hours.length() - 2);
                } else {
                    hours = "OPEN 24 HOURS";
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Text shown for a day whose JSON can't be read, including a day with an empty shifts
            // array.
            hours = "10:00a-11:00p";
        }

        return hours;
    }

    // Turns a time starting with "HH:mm" into 12-hour form such as "9:30a".
    private static String formatTime(String source) {
        String meridian = "a";
        // Requires a two-digit hour at the start. For "9:30", Integer.valueOf("9:") throws
        // NumberFormatException. That is not a JSONException, so it escapes formatHours and
        // reaches fetchOutlet's generic catch.
        int hour = Integer.valueOf(source.substring(0, 2));
        if (hour >= 12) meridian = "p";
        // Maps 0–23 onto the 12-hour dial: 00 becomes 12a, 11 becomes 11a, 12 becomes 12p, 13
        // becomes 1p and 23 becomes 11p.
        hour = hour % 12;
        if (hour == 0) hour = 12;

        // Keeps characters 2 to 4, the ":mm" part, and drops anything after it, so "13:05:00"
        // gives "1:05p". Input shorter than five characters throws
        // StringIndexOutOfBoundsException.
        return String.valueOf(hour) + source.substring(2, 5) + meridian;
    }

    /**
     * Each handler reads its listener field when the reply arrives, not when the request starts. A
     * listener set or replaced while a request is in flight therefore receives that request's
     * outcome.
     */
    public void setOutletLikeListener(ActionCallback outletLikeListener) {
        this.outletLikeListener = outletLikeListener;
    }

    public void setMenuListener(LocationsCallback menuListener) {
        this.menuListener = menuListener;
    }

    public void setOutletListener(ItemCallback outletListener) {
        this.outletListener = outletListener;
    }

    public void setReviewsCallback(ReviewsCallback feedListener) {
        this.feedListener = feedListener;
    }

    public void setScoopListener(ItemCallback scoopListener) {
        this.scoopListener = scoopListener;
    }

    /**
     * Loads one outlet and maps its data object into a Venue. Unlike the ActionCallback methods,
     * this uses ItemCallback plainly: HTTP failures and server refusals go to onError, and replies
     * that can't be mapped go to onFailure.
     */
    public void fetchOutlet(String outletID) {
        ApiClient.getWithTokenShowAllById(context, outletID, session.getToken(), "/outlet/ID", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int status, Header[] headers, Throwable error, JSONObject data) {
                super.onFailure(status, headers, error, data);
                try {
                    if (OutletApi2.this.outletListener != null) {
                        // The failure body is null when the server sent no JSON, and then a fixed
                        // message is used. A body without a message key takes the JSONException
                        // branch and gets the same fixed text.
                        if (data != null) {
                            OutletApi2.this.outletListener.onError(data.getString("message"));
                        } else {
                            OutletApi2.this.outletListener.onError("Restaurant data couldn't be fetched!");
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    if (OutletApi2.this.outletListener != null) {
                        OutletApi2.this.outletListener.onError("Restaurant data couldn't be fetched!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (OutletApi2.this.outletListener != null) {
                        OutletApi2.this.outletListener.onError("Restaurant data couldn't be fetched!");
                    }
                }
            }

            @Override
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                super.onSuccess(status, headers, response);
                try {
                    // A reply can succeed over HTTP yet carry a non-success status_code. In that
                    // case the server's message goes to onError, just as an HTTP failure does.
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        JSONObject data = response.getJSONObject("data");
                        Venue venue = new Venue();
                        // Each getX here throws when its key is missing, so every one of these
                        // fields is required. A single absent key abandons the whole Venue and the
                        // listener gets onFailure instead of onLoaded.
                        venue.setId(data.getString("id"));
                        venue.setEntityId(data.getString("entity_id"));
                        venue.setName(data.getString("name"));
                        venue.setPageUrl(data.getString("url"));
                        venue.setLiked(data.getBoolean("liked"));
                        venue.setLocation(data.getString("location"));
                        venue.setAddress(data.getString("address"));
                        venue.setCoverImageUrl(data.getJSONObject("cover").getString("url"));
                        venue.setLatitude(data.getDouble("latitude"));
                        venue.setLongitude(data.getDouble("longitude"));
                        venue.setWifiAvailable(data.getBoolean("has_wifi"));
                        venue.setCardAvailable(data.getBoolean("has_card_payment"));
                        venue.setAcAvailable(data.getBoolean("has_ac"));
                        venue.setReservationAvailable(data.getBoolean("has_reservation"));
                        venue.setSmokingZone(data.getBoolean("has_smoking_zone"));
                        venue.setBookingAvailable(data.getBoolean("has_booking"));

                        if (data.getJSONObject("tags") != null) {
                            // getJSONObject throws rather than returning null, so a missing tags
                            // object ends in onFailure. When tags is present, the type is the
                            // first entry of tags.group.type, and an empty type array also throws.
                            venue.setType(data.getJSONObject("tags").getJSONObject("group").getJSONArray("type").getString(0));
                        }
                        // is_open is optional. Without the key the open status is left unset, and
                        // getString never returns null, so the inner check passes whenever the key
                        // exists.
                        if (data.has("is_open")) {
                            if (data.getString("is_open") != null) {
                                venue.setOpenStatus(data.getString("is_open"));
                            }
                        }

                        String[] contacts;
                        // The main phone comes first in both branches. With additional_contacts
                        // ["b","c"] the array is {phone, "b", "c"}, and without the key it holds
                        // the phone alone.
                        if (data.has("additional_contacts")) {
                            contacts = new String[data.getJSONArray("additional_contacts").length() + 1];
                            contacts[0] = data.getString("phone");
                            for (int c = 0; c < data.getJSONArray("additional_contacts").length(); c++) {
                                contacts[c + 1] = data.getJSONArray("additional_contacts").getString(c);
                            }
                        } else {
                            contacts = new String[]{data.getString("phone")};

                        }
                        venue.setPhoneNumbers(contacts);

                        JSONArray hoursArray;
                        if (data.getJSONObject("tags") != null) {
                            // hoursArray first holds tags.group.primarySpeciality. It is
                            // reassigned to the hours list once the specialities are joined.
                            hoursArray = data.getJSONObject("tags").getJSONObject("group").getJSONArray("primarySpeciality");

                            String specialities = "";
                            // Joins the specialities with " | " and trims the last three
                            // characters. ["Pizza","Pasta"] gives "Pizza | Pasta", and an empty
                            // array leaves "" untouched.
                            for (int s = 0; s < hoursArray.length(); s++) {
                                specialities += hoursArray.getString(s);
                                specialities += " | ";
                            }
                            venue.setSpecialities(specialities.isEmpty() ? specialities : specialities.substring(0, specialities.length() - 3));
                        }

                        hoursArray = data.getJSONArray("hours");

                        // isNull is also true for an empty array, because index 0 is out of range.
                        // So no opening hours gives null openingHours, not an empty array.
                        if (!hoursArray.isNull(0)) {

                            // Fixed at seven slots and filled by position, not by any day field.
                            // More than seven entries throw ArrayIndexOutOfBoundsException, which
                            // the generic catch reports as onFailure. Fewer than seven leave
                            // trailing nulls in the array handed to setOpeningHours.
                            String[] openingHours = new String[7];

                            for (int i = 0; i < hoursArray.length(); i++) {

                                JSONObject day = hoursArray.getJSONObject(i);

                                // Each day goes through formatHours, so a slot holds CLOSED, OPEN
                                // 24 HOURS, a shift list or the fallback range.
                                openingHours[i] = formatHours(day);
                            }
                            venue.setOpeningHours(openingHours);
                        } else {
                            venue.setOpeningHours(null);
                        }

                        List<SiblingOutlet> list = new ArrayList<>();
                        // isNull covers both a missing key and an explicit null. Either gives an
                        // empty list, so setSiblingOutlets never receives null.
                        if (!data.isNull("siblings")) {
                            JSONArray siblings = data.getJSONArray("siblings");
                            if (siblings.length() > 0) {
                                for (int j = 0; j < siblings.length(); j++) {
                                    // Each sibling needs both id and location. If either is
                                    // missing, the Venue is abandoned and the listener gets
                                    // onFailure.
                                    list.add(new SiblingOutlet(siblings.getJSONObject(j).getString("id"), siblings.getJSONObject(j).getString("location")));
                                }
                            }
                        }
                        venue.setSiblingOutlets(list);

                        List<Offer> offerList = new ArrayList<>();
                        if (!data.isNull("offers")) {
                            JSONArray offers = data.getJSONArray("offers");
                            if (offers.length() > 0) {
                                for (int o = 0; o < offers.length(); o++) {
                                    // Each offer reads title, description and the company's logo
                                    // url. The company id is read as an int and turned into a
                                    // string for setId, so a non-numeric id throws.
                                    Offer offer = new Offer(offers.getJSONObject(o).getString("title"), offers.getJSONObject(o).getString("description"), offers.getJSONObject(o).getJSONObject("company").getJSONObject("logo").getString("url"));
                                    offer.setId(String.valueOf(offers.getJSONObject(o).getJSONObject("company").getInt("id")));
                                    offerList.add(offer);
                                }
                            }
                        }
                        venue.setOffers(offerList);

                        // A missing or null rating is stored as the four-letter text "null", not a
                        // Java null. price_range below follows the same rule.
                        if (!data.isNull("rating")) {
                            venue.setRating(data.getString("rating"));
                        } else {
                            venue.setRating("null");
                        }

                        if (!data.isNull("price_range")) {
                            venue.setPriceRange(data.getString("price_range"));
                        } else {
                            venue.setPriceRange("null");
                        }

                        // Reached only after every required field has been read, so onLoaded never
                        // sees a partly built Venue.
                        if (OutletApi2.this.outletListener != null) {
                            OutletApi2.this.outletListener.onLoaded(venue);
                        }

                    } else {
                        if (OutletApi2.this.outletListener != null) {
                            OutletApi2.this.outletListener.onError(response.getString("message"));
                        }
                    }
                } catch (JSONException je) {
                    // JSON read errors and any other exception thrown while mapping, such as a bad
                    // time string or more than seven days, end in onFailure with the same text.
                    je.printStackTrace();
                    if (OutletApi2.this.outletListener != null) {
                        OutletApi2.this.outletListener.onFailure("Couldn't read restaurant data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (OutletApi2.this.outletListener != null) {
                        OutletApi2.this.outletListener.onFailure("Couldn't read restaurant data");
                    }
                }
            }
        });
    }

    /**
     * Posts four scores keyed "1" to "4" under data, beside the user id. Scores 5, 4, 3 and 5 give
     * {"user_id":…, "data":{"1":5,"2":4,"3":3,"4":5}}.
     */
    public void rateOutlet(String outletID, int rate1, int rate2, int rate3, int rate4) {

        try {

            JSONObject jsonParams = new JSONObject();

            jsonParams.put("user_id", session.getUserId());

            JSONObject rating = new JSONObject();
            rating.put("1", rate1);
            rating.put("2", rate2);
            rating.put("3", rate3);
            rating.put("4", rate4);
            jsonParams.put("data", rating);


            // Uses StringEntity's default charset, whereas checkIn names UTF-8 explicitly.
            StringEntity entity = new StringEntity(jsonParams.toString());

            ApiClient.postWithTokenById(context, outletID, session.getToken(), "/outlet/ID/rate", entity, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    try {
                        if (OutletApi2.this.rateListener != null) {
                            // A failure body's message is passed on as a refusal. When there is no
                            // body, the request is reported through onFailure.
                            if (response != null) {
                                OutletApi2.this.rateListener.onSuccess(response.getString("message"));
                            } else {
                                OutletApi2.this.rateListener.onFailure("Error occurred!");
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        OutletApi2.this.rateListener.onFailure("Error occurred!");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (OutletApi2.this.rateListener != null) {
                        try {

                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                OutletApi2.this.rateListener.onError(response.getString("message"));
                            } else {
                                if (OutletApi2.this.rateListener != null) {
                                    OutletApi2.this.rateListener.onSuccess(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply missing status_code, or a reply missing message, lands here
                            // and is reported as a rating that worked.
                            e.printStackTrace();
                            OutletApi2.this.rateListener.onError("Successfully rated!");
                        }
                    }
                }
            });


        } catch (UnsupportedEncodingException e) {
            // Raised while building the entity, before any request is sent. Like the JSON errors
            // below, it reaches onFailure with the exception's own message when a listener is set.
            e.printStackTrace();
            if (OutletApi2.this.rateListener != null) {
                OutletApi2.this.rateListener.onFailure(e.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (OutletApi2.this.rateListener != null) {
                OutletApi2.this.rateListener.onFailure(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (OutletApi2.this.rateListener != null) {
                OutletApi2.this.rateListener.onFailure(e.getMessage());
            }
        }

    }

    /**
     * Sends imageID after the review path through getWithTokenSuffix. A null failure body, an
     * unreadable reply and a refusal all reach onSuccess, so this method gives imageDeleteListener
     * no onFailure call.
     */
    public void deleteReviewImage(String reviewID, String imageID) {

        ApiClient.getWithTokenSuffix(context, reviewID, session.getToken(), "/review/ID/image/", imageID, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);

                try {
                    if (OutletApi2.this.imageDeleteListener != null) {
                        if (response != null) {
                            OutletApi2.this.imageDeleteListener.onSuccess(response.getString("message"));
                        } else {
                            OutletApi2.this.imageDeleteListener.onSuccess("Image deletion failed!");
                        }
                    }
                } catch (JSONException jse) {
                    jse.printStackTrace();
                    OutletApi2.this.imageDeleteListener.onSuccess("Image deletion failed!");
                } catch (Exception e) {
                    e.printStackTrace();
                    OutletApi2.this.imageDeleteListener.onSuccess("Image deletion failed!");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (OutletApi2.this.imageDeleteListener != null) {
                    try {
                        // A success code sends the server message to onError, following the
                        // class's inverted reading.
                        if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                            OutletApi2.this.imageDeleteListener.onError(response.getString("message"));
                        } else {
                            if (OutletApi2.this.imageDeleteListener != null) {
                                OutletApi2.this.imageDeleteListener.onSuccess(response.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        OutletApi2.this.imageDeleteListener.onSuccess("Image deletion failed!");
                    } catch (Exception e) {
                        e.printStackTrace();
                        OutletApi2.this.imageDeleteListener.onSuccess("Image deletion failed!");
                    }
                }
            }
        });

    }

    /**
     * Sends the review as form parameters: user_id, comment, rating[1] to rating[4], and the files
     * under image[]. A null imageFiles throws NullPointerException at toArray, which the outer
     * catch reports through onFailure, so a review without images needs an empty list.
     */
    public void submitReview(String outletID, String comment, int rate1, int rate2, int rate3, int rate4, ArrayList<File> imageFiles) {

        try {

            JSONObject jsonParams = new JSONObject();
            JSONObject ratingParams = new JSONObject();

            ratingParams.put("1", rate1);
            ratingParams.put("2", rate2);
            ratingParams.put("3", rate3);
            ratingParams.put("4", rate4);
            jsonParams.put("user_id", session.getUserId());
            jsonParams.put("comment", comment);
            jsonParams.put("rating", ratingParams);


            RequestParams rp = new RequestParams();
            rp.put("user_id", session.getUserId());
            rp.put("comment", comment);

            File[] images = imageFiles.toArray(new File[imageFiles.size()]);

            // The four scores use bracketed keys here, unlike rateOutlet, which nests them in a
            // JSON object under data.
            rp.put("rating[1]", rate1);
            rp.put("rating[2]", rate2);
            rp.put("rating[3]", rate3);
            rp.put("rating[4]", rate4);

            // A missing image file is only logged, and the request is still posted after this
            // catch.
            try {
                rp.put("image[]", images);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

            ApiClient.postParamsWithTokenNoContext(outletID, session.getToken(), "/outlet/ID/review", rp, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);

                    try {
                        if (OutletApi2.this.reviewListener != null) {
                            // A failure body's message, or a fixed text when there is no body,
                            // goes to onSuccess as a refusal. Only a body without a message
                            // reaches onFailure.
                            if (response != null) {
                                OutletApi2.this.reviewListener.onSuccess(response.getString("message"));
                            } else {
                                OutletApi2.this.reviewListener.onSuccess("Error occurred!");
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        OutletApi2.this.reviewListener.onFailure("Error occurred!");
                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    if (OutletApi2.this.reviewListener != null) {
                        try {
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                OutletApi2.this.reviewListener.onError(response.getString("message"));
                            } else {
                                if (OutletApi2.this.reviewListener != null) {
                                    OutletApi2.this.reviewListener.onSuccess(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply missing status_code or message is reported as a review that
                            // worked.
                            e.printStackTrace();
                            OutletApi2.this.reviewListener.onError("Successfully reviewed!");
                        }
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (reviewListener != null) {
                reviewListener.onFailure(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (reviewListener != null) {
                reviewListener.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Loads one page of an outlet's reviews. restID identifies the outlet to ApiClient. restID,
     * outletName and outletLocation are also copied unchanged into every returned item.
     */
    public void loadReviews(final String outletName, final String outletLocation, final String restID, int page) {

        // page is sent as text. The reply's has_more_pages is passed to onLoaded together with
        // that page's list.
        ApiClient.getWithTokenPaged(context, restID, session.getToken(), "/outlet/ID/reviews", String.valueOf(page), null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);

                try {
                    if (OutletApi2.this.feedListener != null) {
                        if (response != null) {
                            OutletApi2.this.feedListener.onError(response.getString("message"));
                        } else {
                            OutletApi2.this.feedListener.onError("Couldn't read Feed!");
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    if (OutletApi2.this.feedListener != null) {
                        OutletApi2.this.feedListener.onError("Couldn't read Feed!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (OutletApi2.this.feedListener != null) {
                        OutletApi2.this.feedListener.onError("Couldn't read Feed!");
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        JSONObject view = response.getJSONObject("data");
                        boolean hasMorePages = view.getBoolean("has_more_pages");

                        JSONArray array = response.getJSONObject("data").getJSONArray("items");
                        List<SearchResult> reviews = new ArrayList<>();
                        // Each review becomes a SearchResult whose generic setters carry review
                        // fields. type holds the review id and title the comment. latitude and
                        // longitude hold the author's id and name, city the author's picture url,
                        // postalCode created_at.date and region diff_for_humans. count holds
                        // total_like, expanded edit_mode, label slug and highlight rating_avg.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject review = array.getJSONObject(i);
                            SearchResult searchItem = new SearchResult();
                            searchItem.setType(review.getString("id"));
                            searchItem.setTitle(review.getString("comment"));
                            // The three caller values fill subtitle, id and imageUrl in that
                            // order, and url is set to an empty string.
                            searchItem.setSubtitle(restID);
                            searchItem.setId(outletName);
                            searchItem.setImageUrl(outletLocation);
                            searchItem.setUrl("");
                            searchItem.setSelected(review.getBoolean("liked"));
                            searchItem.setLatitude(review.getJSONObject("user").getString("id"));
                            searchItem.setLongitude(review.getJSONObject("user").getString("name"));
                            searchItem.setCity(review.getJSONObject("user").getJSONObject("profile_picture").getString("url"));
                            searchItem.setPostalCode(review.getJSONObject("created_at").getString("date"));
                            searchItem.setRegion(review.getString("diff_for_humans"));
                            searchItem.setCount(review.getString("total_like"));
                            searchItem.setExpanded(review.getBoolean("edit_mode"));
                            searchItem.setLabel(review.getString("slug"));
                            searchItem.setHighlight(review.getString("rating_avg"));

                            // images is required, because getJSONArray throws when the key is
                            // missing. An empty array leaves items unset rather than setting an
                            // empty list.
                            if (review.getJSONArray("images") != null) {
                                if (review.getJSONArray("images").length() > 0) {
                                    JSONArray imageArray = review.getJSONArray("images");
                                    List<Link> imageLinks = new ArrayList<>();
                                    for (int im = 0; im < imageArray.length(); im++) {
                                        Link link = new Link();
                                        JSONObject imageObj = imageArray.getJSONObject(im);
                                        // Each image becomes a Link carrying its id, the full url
                                        // and the thumb url from the nested image object.
                                        link.setId(imageObj.getString("id"));
                                        link.setImageUrl(imageObj.getJSONObject("image").getString("url"));
                                        link.setThumbUrl(imageObj.getJSONObject("image").getString("thumb_url"));
                                        imageLinks.add(link);
                                    }
                                    searchItem.setItems(imageLinks);
                                }
                            }

                            reviews.add(searchItem);
                        }

                        if (OutletApi2.this.feedListener != null) {
                            OutletApi2.this.feedListener.onLoaded(reviews, hasMorePages);
                        }

                    } else {
                        if (OutletApi2.this.feedListener != null) {
                            OutletApi2.this.feedListener.onError(response.getString("message"));
                        }
                    }
                } catch (JSONException je) {
                    // Any review that can't be read abandons the whole page, so no partial list
                    // reaches onLoaded.
                    je.printStackTrace();
                    if (OutletApi2.this.feedListener != null) {
                        OutletApi2.this.feedListener.onFailure("Couldn't read Feed!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (OutletApi2.this.feedListener != null) {
                        OutletApi2.this.feedListener.onFailure("Couldn't read Feed!");
                    }
                }
            }
        });
    }

    /**
     * Re-posts a review's comment and images as form parameters to the review's own path. Unlike
     * submitReview it sends no rating fields. Outcomes reach reviewListener, the same field
     * submitReview uses.
     */
    public void updateReview(String reviewID, String comment, ArrayList<File> imageFiles) {
        try {

            JSONObject jsonParams = new JSONObject();

            jsonParams.put("user_id", session.getUserId());
            jsonParams.put("comment", comment);


            RequestParams rp = new RequestParams();
            rp.put("user_id", session.getUserId());
            rp.put("comment", comment);

            File[] images = imageFiles.toArray(new File[imageFiles.size()]);

            // As in submitReview, a missing file is only logged and the update is still sent.
            try {
                rp.put("image[]", images);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

            ApiClient.postParamsWithTokenById(context, reviewID, session.getToken(), "/review/ID", rp, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    try {
                        if (OutletApi2.this.reviewListener != null) {
                            // A failure body's message, or a fixed text when there is no body,
                            // goes to onSuccess as a refusal.
                            if (response != null) {
                                OutletApi2.this.reviewListener.onSuccess(response.getString("message"));
                            } else {
                                OutletApi2.this.reviewListener.onSuccess("Review couldn't been updated!");
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        OutletApi2.this.reviewListener.onError("Error occurred!");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    if (OutletApi2.this.reviewListener != null) {
                        try {
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                OutletApi2.this.reviewListener.onError(response.getString("message"));
                            } else {
                                if (OutletApi2.this.reviewListener != null) {
                                    OutletApi2.this.reviewListener.onSuccess(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply missing status_code or message is reported through onError
                            // as an update that worked.
                            e.printStackTrace();
                            OutletApi2.this.reviewListener.onError("Successfully reviewed!");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (reviewListener != null) {
                reviewListener.onFailure(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (reviewListener != null) {
                reviewListener.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Shows its own Submitting… dialog, held in a local that the handler captures, so overlapping
     * check-ins each dismiss their own. Both handler callbacks dismiss it before notifying, and
     * both catch blocks dismiss it before onFailure.
     */
    public void checkIn(String outletID, ArrayList<String> taggedIDs, String status) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Submitting...");
        progressDialog.show();
        try {

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("user_id", session.getUserId());

            // with_user_id is sent only for a non-empty tag list, as an array of the ids in list
            // order. A null list throws, and that is reported through onFailure after the dialog
            // closes.
            if (taggedIDs.size() > 0) {
                JSONArray array = new JSONArray();
                for (String uid : taggedIDs) {
                    array.put(uid);
                }
                jsonParams.put("with_user_id", array);
            }

            // An empty status is left out of the body. A null status throws NullPointerException
            // at equals and takes the same catch path.
            if (!status.equals("")) {
                jsonParams.put("status", status);
            }

            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

            ApiClient.postWithTokenById(context, outletID, session.getToken(), "/outlet/ID/checkin", entity, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);

                    progressDialog.dismiss();
                    if (OutletApi2.this.checkinListener != null) {
                        try {
                            if (response != null) {
                                // A failure body's message, or "Check-in failed!" when there is no
                                // body, goes to onSuccess. Only a body without a message reaches
                                // onFailure.
                                OutletApi2.this.checkinListener.onSuccess(response.getString("message"));
                            } else {
                                OutletApi2.this.checkinListener.onSuccess("Check-in failed!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            OutletApi2.this.checkinListener.onFailure("Error occurred!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            OutletApi2.this.checkinListener.onFailure("Error occurred!");
                        }
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    progressDialog.dismiss();
                    if (OutletApi2.this.checkinListener != null) {
                        try {
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                // A success code reports a fixed text rather than the server
                                // message.
                                OutletApi2.this.checkinListener.onError("Successfully checked in!");
                            } else {
                                if (OutletApi2.this.checkinListener != null) {
                                    OutletApi2.this.checkinListener.onSuccess(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply missing status_code is reported as a check-in that worked.
                            e.printStackTrace();
                            OutletApi2.this.checkinListener.onError("Successfully checked in!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            OutletApi2.this.checkinListener.onError("Successfully checked in!");
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            if (checkinListener != null) {
                checkinListener.onFailure(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            if (checkinListener != null) {
                checkinListener.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Posts a suggestion about one outlet to /suggestion. The outlet travels in the body as
     * related_id, beside type "1" and the user id, not in the path.
     */
    public void submitSuggestion(final String restID, List<String> actions, String message) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Submitting...");
        progressDialog.show();
        try {
            JSONObject jsonParams = new JSONObject();

            jsonParams.put("type", "1");
            jsonParams.put("related_id", restID);
            jsonParams.put("user_id", session.getUserId());

            // comments is left out when message is empty. A null message throws at equals, and
            // onFailure follows after the dialog closes.
            if (!message.equals("")) {
                jsonParams.put("comments", message);
            }

            if (actions.size() > 0) {

                // Each action name becomes a key set to "yes": ["closed","moved"] gives
                // {"closed":"yes","moved":"yes"}. A repeated name rewrites its key, and an empty
                // list leaves data out of the body.
                JSONObject action = new JSONObject();
                for (String prop : actions) {
                    action.put(prop, "yes");
                }
                jsonParams.put("data", action);
            }

            StringEntity entity = new StringEntity(jsonParams.toString());

            ApiClient.postWithToken(context, session.getToken(), "/suggestion", entity, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    progressDialog.dismiss();
                    try {
                        if (OutletApi2.this.suggestionListener != null) {
                            if (response != null) {
                                // A failure body's message, or a fixed text when there is no body,
                                // goes to onSuccess as a refusal.
                                OutletApi2.this.suggestionListener.onSuccess(response.getString("message"));
                            } else {
                                OutletApi2.this.suggestionListener.onSuccess("Error occurred!");
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        OutletApi2.this.suggestionListener.onFailure("Error occurred!");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    progressDialog.dismiss();
                    if (OutletApi2.this.suggestionListener != null) {
                        try {
                            // The inner try sends a refusal that lacks message to onError with a
                            // fixed text. A reply without status_code, or a success reply without
                            // message, reaches the outer catch and goes to onFailure with a
                            // thank-you text.
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                OutletApi2.this.suggestionListener.onError(response.getString("message"));
                            } else {
                                try {
                                    OutletApi2.this.suggestionListener.onSuccess(response.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    OutletApi2.this.suggestionListener.onError("Error occurred!");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            OutletApi2.this.suggestionListener.onFailure("Thanks! Your request has been submitted!");
                        }
                    }
                }
            });


        } catch (UnsupportedEncodingException e) {
            // Each catch closes the dialog before reporting, so no path leaves it showing.
            e.printStackTrace();
            progressDialog.dismiss();
            if (suggestionListener != null) {
                suggestionListener.onFailure(e.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            if (suggestionListener != null) {
                suggestionListener.onFailure(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            if (suggestionListener != null) {
                suggestionListener.onFailure(e.getMessage());
            }
        }
    }

    public void setOutletUnlikeListener(ActionCallback outletUnlikeListener) {
        this.outletUnlikeListener = outletUnlikeListener;
    }

    /**
     * Loads an outlet's posts and hands them to scoopListener inside a fresh Venue whose only set
     * field is its Place list. An empty data array gives an empty list rather than an error.
     */
    public void fetchPosts(String outletID) {
        ApiClient.getWithTokenShowAllById(context, outletID, session.getToken(), "/outlet/ID/posts", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                try {
                    if (OutletApi2.this.scoopListener != null) {
                        if (response != null) {
                            OutletApi2.this.scoopListener.onError(response.getString("message"));
                        } else {
                            OutletApi2.this.scoopListener.onError("Restaurant data couldn't be fetched!");
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    if (OutletApi2.this.scoopListener != null) {
                        OutletApi2.this.scoopListener.onError("Restaurant data couldn't be fetched!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (OutletApi2.this.scoopListener != null) {
                        OutletApi2.this.scoopListener.onError("Restaurant data couldn't be fetched!");
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        JSONArray data = response.getJSONArray("data");
                        List<Place> posts = new ArrayList<>();
                        Venue venue = new Venue();
                        for (int i = 0; i < data.length(); i++) {
                            // Place setters act as slots here: phone holds image_url.url, logoUrl
                            // its thumb_url, website the description and hours the post type.
                            Place place = new Place();
                            place.setId(data.getJSONObject(i).getString("id"));
                            place.setTitle(data.getJSONObject(i).getString("title"));
                            place.setSubtitle(data.getJSONObject(i).getString("sub_title"));
                            place.setPhone(data.getJSONObject(i).getJSONObject("image_url").getString("url"));
                            place.setLogoUrl(data.getJSONObject(i).getJSONObject("image_url").getString("thumb_url"));
                            place.setWebsite(data.getJSONObject(i).getString("description"));
                            place.setHours(data.getJSONObject(i).getString("type"));
                            posts.add(place);
                        }
                        venue.setPlaces(posts);

                        if (OutletApi2.this.scoopListener != null) {
                            OutletApi2.this.scoopListener.onLoaded(venue);
                        }

                    } else {
                        if (OutletApi2.this.scoopListener != null) {
                            OutletApi2.this.scoopListener.onError(response.getString("message"));
                        }
                    }
                } catch (JSONException je) {
                    // A post that can't be read abandons the whole list, and scoopListener gets
                    // onFailure.
                    je.printStackTrace();
                    if (OutletApi2.this.scoopListener != null) {
                        OutletApi2.this.scoopListener.onFailure("Couldn't read single restaurant scoop!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (OutletApi2.this.scoopListener != null) {
                        OutletApi2.this.scoopListener.onFailure("Couldn't read single restaurant scoop!");
                    }
                }
            }
        });

    }

    /**
     * position is never sent to the server. It is only handed back to reviewLikeListener when the
     * response carries a success code or lacks status_code.
     */
    public void likeReview(final String position, String reviewID) {

        try {

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("user_id", session.getUserId());

            StringEntity entity = new StringEntity(jsonParams.toString());

            // Sends only the user id in the body. The review id goes to the helper beside the
            // "/review/ID/like" path.
            ApiClient.postWithTokenById(context, reviewID, session.getToken(), "/review/ID/like", entity, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    try {
                        if (OutletApi2.this.reviewLikeListener != null) {
                            // The failure body is read without a null check. With a listener set,
                            // a null body throws NullPointerException, and the generic catch turns
                            // it into onSuccess("Error occurred!").
                            OutletApi2.this.reviewLikeListener.onSuccess(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        OutletApi2.this.reviewLikeListener.onSuccess("Error occurred!");
                    } catch (Exception e) {
                        e.printStackTrace();
                        OutletApi2.this.reviewLikeListener.onSuccess("Error occurred!");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (OutletApi2.this.reviewLikeListener != null) {
                        try {
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                OutletApi2.this.reviewLikeListener.onError(position);
                            } else {
                                if (OutletApi2.this.reviewLikeListener != null) {
                                    // A non-success status_code sends the server's message to
                                    // onSuccess as a refusal.
                                    OutletApi2.this.reviewLikeListener.onSuccess(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            OutletApi2.this.reviewLikeListener.onError(position);
                        }
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            reviewLikeListener.onFailure("error occurred!");
        } catch (Exception e) {
            e.printStackTrace();
            reviewLikeListener.onFailure("error occurred!");
        }

    }

    public void setRateListener(ActionCallback rateListener) {
        this.rateListener = rateListener;
    }

    /**
     * Each call stores a new dialog in the shared field. The handlers read the field when the
     * reply arrives, so they dismiss whichever dialog the latest fetchMenus call stored.
     */
    public void fetchMenus(String outletID) {
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.show();
        ApiClient.getWithTokenShowAllById(context, outletID, session.getToken(), "/outlet/ID/menus", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                // Dismissed before the listener hears of the failure. The catch blocks below
                // report without logging.
                OutletApi2.this.progressDialog.dismiss();
                try {
                    if (OutletApi2.this.menuListener != null) {
                        if (response != null) {
                            OutletApi2.this.menuListener.onError(response.getString("message"));
                        } else {
                            OutletApi2.this.menuListener.onError("Restaurant menu couldn't be fetched!");
                        }
                    }
                } catch (JSONException e) {
                    if (OutletApi2.this.menuListener != null) {
                        OutletApi2.this.menuListener.onError("Restaurant menu couldn't be fetched!");
                    }
                } catch (Exception e) {
                    if (OutletApi2.this.menuListener != null) {
                        OutletApi2.this.menuListener.onError("Restaurant menu couldn't be fetched!");
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        JSONArray data = response.getJSONArray("data");
                        List<Link> menus = new ArrayList<>();
                        // Each menu entry becomes a Link with its id, image url and thumb url. One
                        // entry missing any of these abandons the list, and the listener gets
                        // onFailure.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            Link menu = new Link();
                            menu.setId(item.getString("id"));
                            menu.setImageUrl(item.getJSONObject("image").getString("url"));
                            menu.setThumbUrl(item.getJSONObject("image").getString("thumb_url"));
                            menus.add(menu);
                        }

                        if (OutletApi2.this.menuListener != null) {
                            OutletApi2.this.menuListener.onLoaded(menus);
                        }

                    } else {
                        if (OutletApi2.this.menuListener != null) {
                            OutletApi2.this.menuListener.onError(response.getString("message"));
                        }
                    }
                    // On this path the dialog closes only after the listener has run, whether it
                    // received the list or the refusal message.
                    OutletApi2.this.progressDialog.dismiss();
                } catch (JSONException je) {
                    je.printStackTrace();
                    OutletApi2.this.progressDialog.dismiss();
                    if (OutletApi2.this.menuListener != null) {
                        OutletApi2.this.menuListener.onFailure("Couldn't read restaurant menu");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    OutletApi2.this.progressDialog.dismiss();
                    if (OutletApi2.this.menuListener != null) {
                        OutletApi2.this.menuListener.onFailure("Couldn't read restaurant menu");
                    }
                }
            }
        });

    }

    /**
     * Removes the user's like from a review with a DELETE whose body carries the user id. As in
     * likeReview, position is only handed back to the listener and never sent.
     */
    public void unlikeReview(final String position, String reviewID) {
        try {

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("user_id", session.getUserId());

            StringEntity entity = new StringEntity(jsonParams.toString());

            // Uses the same delete helper as unlikeOutlet, with the review id in place of the
            // outlet id.
            ApiClient.deleteWithToken(context, reviewID, session.getToken(), "/review/ID/like", entity, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    try {
                        if (OutletApi2.this.reviewUnlikeListener != null) {
                            // A failure body's message, or "Review unlike failed!" when there is
                            // no body, goes to onSuccess. Only a body without a message reaches
                            // onFailure.
                            if (response != null) {
                                OutletApi2.this.reviewUnlikeListener.onSuccess(response.getString("message"));
                            } else {
                                OutletApi2.this.reviewUnlikeListener.onSuccess("Review unlike failed!");
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        OutletApi2.this.reviewUnlikeListener.onFailure("Error occurred!");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (OutletApi2.this.reviewUnlikeListener != null) {
                        try {
                            // A success code hands back position rather than the server message,
                            // just as likeReview does.
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                OutletApi2.this.reviewUnlikeListener.onError(position);
                            } else {
                                if (OutletApi2.this.reviewUnlikeListener != null) {
                                    OutletApi2.this.reviewUnlikeListener.onSuccess(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            OutletApi2.this.reviewUnlikeListener.onError(position);
                        }
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            reviewUnlikeListener.onFailure("error occurred!");
        } catch (Exception e) {
            e.printStackTrace();
            reviewUnlikeListener.onFailure("error occurred!");
        }
    }

    public void setReviewListener(ActionCallback reviewListener) {
        this.reviewListener = reviewListener;
    }

    /**
     * Posts the user id to the outlet's like path. A success code sends the server message to
     * outletLikeListener.onError, following the class's inverted reading.
     */
    public void likeOutlet(String outletID) {

        try {

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("user_id", session.getUserId());

            StringEntity entity = new StringEntity(jsonParams.toString());

            ApiClient.postWithTokenById(context, outletID, session.getToken(), "/outlet/ID/like", entity, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);

                    try {
                        if (OutletApi2.this.outletLikeListener != null) {
                            // Unlike the two review-like methods, a failure with no body goes to
                            // onFailure rather than onSuccess.
                            if (response != null) {
                                OutletApi2.this.outletLikeListener.onSuccess(response.getString("message"));
                            } else {
                                OutletApi2.this.outletLikeListener.onFailure("Error occurred!");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        OutletApi2.this.outletLikeListener.onFailure("Error occurred!");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (OutletApi2.this.outletLikeListener != null) {
                        try {
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                OutletApi2.this.outletLikeListener.onError(response.getString("message"));
                            } else {
                                if (OutletApi2.this.outletLikeListener != null) {
                                    OutletApi2.this.outletLikeListener.onSuccess(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply missing status_code or message is reported through onError
                            // as a like that worked.
                            e.printStackTrace();
                            OutletApi2.this.outletLikeListener.onError("Successfully liked!");
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            outletLikeListener.onFailure("error occurred!");
        } catch (Exception e) {
            e.printStackTrace();
            outletLikeListener.onFailure("error occurred!");
        }
    }

    public void setReviewUnlikeListener(ActionCallback reviewUnlikeListener) {
        this.reviewUnlikeListener = reviewUnlikeListener;
    }

    /**
     * Removes the outlet like with a delete whose body carries the user id. It reports to
     * outletUnlikeListener with the same branching likeOutlet uses.
     */
    public void unlikeOutlet(String outletID) {

        try {

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("user_id", session.getUserId());

            StringEntity entity = new StringEntity(jsonParams.toString());

            ApiClient.deleteWithToken(context, outletID, session.getToken(), "/outlet/ID/like", entity, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);

                    try {
                        if (OutletApi2.this.outletUnlikeListener != null) {
                            if (response != null) {
                                OutletApi2.this.outletUnlikeListener.onSuccess(response.getString("message"));
                            } else {
                                // As in likeOutlet, a failure with no body reaches onFailure, and
                                // a body's message reaches onSuccess.
                                OutletApi2.this.outletUnlikeListener.onFailure("error occurred!");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        OutletApi2.this.outletUnlikeListener.onFailure("error occurred!");
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    if (OutletApi2.this.outletUnlikeListener != null) {
                        try {
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                OutletApi2.this.outletUnlikeListener.onError(response.getString("message"));
                            } else {
                                if (OutletApi2.this.outletUnlikeListener != null) {
                                    OutletApi2.this.outletUnlikeListener.onSuccess(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply missing status_code or message is reported through onError
                            // as a request that worked, with the same fixed text likeOutlet uses.
                            e.printStackTrace();
                            OutletApi2.this.outletUnlikeListener.onError("Successfully liked!");
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            outletUnlikeListener.onFailure("error occurred!");
        } catch (Exception e) {
            e.printStackTrace();
            outletUnlikeListener.onFailure("error occurred!");
        }
    }

    /**
     * Fills checkinListener, which checkIn reads when its reply arrives.
     */
    public void setCheckinListener(ActionCallback checkinCallback) {
        this.checkinListener = checkinCallback;
    }

    public void setSuggestionListener(ActionCallback suggestionListener) {
        this.suggestionListener = suggestionListener;
    }

    public void setReviewLikeListener(ActionCallback reviewLikeListener) {
        this.reviewLikeListener = reviewLikeListener;
    }

    public void setImageDeleteListener(ActionCallback imageDeleteListener) {
        this.imageDeleteListener = imageDeleteListener;
    }

}
