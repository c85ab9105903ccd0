/*
 * Wraps two authenticated booking calls: placeBooking posts a new booking and loadSeatAvailability
 * fetches an outlet's schedule, and each reports back through its own listener interface declared
 * at the bottom. Both read the token from the UserPreferences built in the constructor, send the
 * request through ApiClient, and decode the reply in an anonymous JsonHttpResponseHandler. A reply
 * counts as successful only when the status_code inside the body passes ApiClient.isSuccessCode,
 * whatever the HTTP status. Every other outcome, including JSON that cannot be read, reaches the
 * listener's onError with either the server's message or a fixed fallback text.
 */
package com.valrilia.www.api2;

import android.content.Context;

import com.valrilia.www.api.ApiClient;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.OutletForm;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingApi {

    private Context context;
    private UserPreferences session;


    /**
     * The session object is created once here, but getToken is called on each request, so every
     * call sends whatever token is stored at that moment.
     */
    public BookingApi(Context context) {
        this.context = context;
        this.session = new UserPreferences(this.context);
    }

    /**
     * Results arrive asynchronously on the handler callbacks. A failure while building the body is
     * reported synchronously, before any request is sent.
     */
    public void placeBooking(final String outlet_slug, final int total_person, final String booking_date, final String period_name,
                             final String email, final String phone, final BookingListener listener){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            jsonObject.put("outlet_slug", outlet_slug);
            jsonObject.put("total_person", total_person);
            jsonObject.put("booking_date", booking_date);
            jsonObject.put("booking_period_name", period_name);
            // paid_amount is always sent as 0 and platform as "android"; callers cannot change
            // either value.
            jsonObject.put("paid_amount", 0);
            jsonObject.put("platform", "android");
            jsonObject.put("user_mobile", phone);
            // Building the StringEntity can throw an encoding exception, which is caught below and
            // passed to onError as the exception's own message.
            StringEntity entity = new StringEntity(jsonObject.toString());
            ApiClient.postWithToken(context, session.getToken(), "/booking", entity, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // An HTTP success alone is not enough, because the body's status_code
                        // decides. A missing status_code, or a missing message on the success
                        // branch, throws and falls to the outer catch, which gives "Couldn't place
                        // booking".
                        if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                            listener.onSuccess(response.getString("message"));
                        }else{
                            String message = "";
                            try{
                                // Join the first error message of every field that reported errors
                                JSONObject data = response.getJSONObject("data");
                                Iterator<String> keys = data.keys();
                                while (keys.hasNext()){
                                    String key = keys.next();
                                    if(data.get(key) instanceof JSONArray){
                                        // For data {"email":["Invalid
                                        // email"],"phone":["Required","Too short"]} this builds
                                        // "Invalid email\nRequired\n". Only index 0 of each array
                                        // is used, values that are not arrays are skipped, and the
                                        // order follows data.keys().
                                        message += data.getJSONArray(key).get(0).toString() + "\n";
                                    }
                                }
                            }catch (JSONException e){
                                // This is reached when data is missing or a field holds an empty
                                // array, because get(0) then throws. Any text already joined is
                                // thrown away in favour of this fixed message.
                                message = "Booking failed!";
                            }
                            listener.onError(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError("Couldn't place booking");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    if(response != null){
                        try {
                            listener.onError(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("Couldn't read booking data");
                        }
                    }else{
                        listener.onError("Couldn't read booking data");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure body that is not JSON is sent to the JSON overload with a null
                    // body, so it shares that overload's fallback message.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
            listener.onError(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
    }

    /**
     * If the failure carries no JSON body, a generic error is reported.
     */
    public void loadSeatAvailability(String outletId, final SlotListener listener){
        ApiClient.getWithTokenShowAllById(context, outletId, session.getToken(), "/booking/schedule/outlet/ID", null, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                        JSONObject schedule = response.getJSONObject("data");
                        // OutletForm carries the schedule: title holds the schedule id and
                        // description holds max_booking_allowed. url and tag hold the ifter and
                        // seheri values from seat_available, and the published and featured flags
                        // hold the availability of each.
                        OutletForm slot = new OutletForm();
                        slot.setTitle(schedule.getString("id"));
                        slot.setDescription(schedule.getString("max_booking_allowed"));
                        // The flag is true only for the exact string "1". A numeric 1 also reads
                        // back as "1" through getString, while "0", "true" or any other text gives
                        // false.
                        slot.setPublished(schedule.getString("is_available_for_ifter").equals("1"));
                        slot.setFeatured(schedule.getString("is_available_for_seheri").equals("1"));
                        slot.setUrl(schedule.getJSONObject("seat_available").getString("ifter"));
                        slot.setTag(schedule.getJSONObject("seat_available").getString("seheri"));
                        listener.onAvailable(slot);
                    }else{
                        try{
                            // When status_code fails, the server's message is passed on. If
                            // message is absent, the fixed text is used instead.
                            listener.onError(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError("Couldn't read booking data");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("Couldn't read booking data");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(errorResponse != null){
                    try {
                        listener.onError(errorResponse.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError("Couldn't read booking data");
                    }
                }else{
                    listener.onError("Couldn't read booking data");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }


    /**
     * onSuccess receives the server's message text. onError receives the server's text, the joined
     * field errors, an exception message or a fixed fallback.
     */
    public interface BookingListener{
        public void onSuccess(String message);
        public void onError(String message);
    }

    /**
     * onAvailable receives the OutletForm filled as described in loadSeatAvailability.
     */
    public interface SlotListener{
        public void onAvailable(OutletForm slot);
        public void onError(String message);
    }
}
