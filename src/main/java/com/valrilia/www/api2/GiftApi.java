/*
 * Calls the gift endpoints: loadGiftAmounts fetches the active price slabs, submitGift creates a
 * gift order and payGift posts payment details against a given gift id. Each call reads the token
 * from the UserPreferences built in the constructor and reports to a callback field that must be
 * set beforehand through setGiftAmountListener or setGiftListener. submitGift and payGift share
 * giftListener, whose onSuccess receives a tag first: loggerTag for submitGift and requestTag for
 * payGift, so one listener can tell the two replies apart. A reply counts as successful only when
 * the body's status_code passes ApiClient.isSuccessCode.
 */
package com.valrilia.www.api2;

import android.content.Context;

import com.valrilia.www.api.ApiClient;
import com.valrilia.www.callbacks.PairResultCallback;
import com.valrilia.www.callbacks.TagsCallback;
import com.valrilia.www.helpers.UserPreferences;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftApi {

    private Context context;
    private UserPreferences session;
    /**
     * This tag is passed to giftListener.onSuccess together with the gift id that submitGift
     * receives.
     */
    private String loggerTag = "logger";
    /**
     * This tag is passed to giftListener.onSuccess together with the server message that payGift
     * receives.
     */
    private String requestTag = "request";
    /**
     * Receives the slab values as a String array, or an error text.
     */
    private TagsCallback giftAmountListener;
    private PairResultCallback giftListener;

    public GiftApi(Context context) {
        this.context = context;
        this.session = new UserPreferences(this.context);
    }

    /**
     * No id is supplied here, so the fixed path alone selects the data. Slab values are passed on
     * as strings without being parsed.
     */
    public void loadGiftAmounts(){
        ApiClient.getWithTokenShowAllById(context, null,
                session.getToken(), "/gift/slab/active/all", null, new JsonHttpResponseHandler(){

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            if(ApiClient.isSuccessCode(response.getInt("status_code"))){
                                JSONArray slabs = response.getJSONObject("data").getJSONArray("slabs");
                                // The array has one entry per slab, in server order. For example,
                                // slabs [{"value":"500"},{"value":"1000"}] yield {"500","1000"},
                                // and an empty slabs list delivers an empty array to onLoaded.
                                String[] prices = new String[slabs.length()];
                                for(int i=0; i<slabs.length(); i++){
                                    JSONObject slab = slabs.getJSONObject(i);
                                    prices[i] = slab.getString("value");
                                }
                                if(giftAmountListener != null){
                                    giftAmountListener.onLoaded(prices);
                                }
                            }else{
                                if(giftAmountListener != null){
                                    // If message is missing here, the JSONException is caught
                                    // below and reported through onFailure, not onError.
                                    giftAmountListener.onError(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(giftAmountListener != null){
                                giftAmountListener.onFailure("Couldn't get gift amounts!");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        try {
                            if(giftAmountListener != null){
                                if(errorResponse != null){
                                        giftAmountListener.onError(errorResponse.getString("message"));
                                }else{
                                    giftAmountListener.onError("Couldn't get gift amounts!");

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(giftAmountListener != null){
                                giftAmountListener.onError("Couldn't get gift amounts!");
                            }
                        }catch (Exception e){
                            // Runtime errors raised in this block are reported with the same fixed
                            // text as a JSON error.
                            e.printStackTrace();
                            if(giftAmountListener != null){
                                giftAmountListener.onError("Couldn't get gift amounts!");
                            }
                        }
                    }
                });
    }


    /**
     * Each setter replaces any earlier callback, and replies read the field only when they arrive.
     */
    public void setGiftAmountListener(TagsCallback callback){
        giftAmountListener = callback;
    }

    public void setGiftListener(PairResultCallback callback){
        giftListener = callback;
    }

    /**
     * Posts the order to /gift. slab_id is sent under the key slab_amount, and unlike payGift no
     * total_amount field is included.
     */
    public void submitGift(final String from_email,
                           final String from_phone,

                           final String card_product_type,
                           final String payment_method,
                           final String delivery_address,

                           final String to_recipient,
                           final String to_email,
                           final String slab_id){
        try {
            final JSONObject data = new JSONObject();

            // JSONObject.put removes a key when its value is null, so a null argument simply
            // leaves that field out of the body.
            data.put("email", from_email);
            data.put("phone", from_phone);

            data.put("card_type", card_product_type);
            data.put("payment_method", payment_method);
            data.put("delivery_address", delivery_address);

            data.put("recipient_name", to_recipient);
            data.put("recipient_email", to_email);
            data.put("slab_amount", slab_id);
            // Building the entity can throw an encoding exception, which is reported synchronously
            // through onFailure.
            StringEntity entity = new StringEntity(data.toString());

            ApiClient.postWithToken(context, session.getToken(), "/gift", entity, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (giftListener != null) {
                        try {
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                // On success, the new gift's id from data.id is delivered together
                                // with loggerTag. A missing data object or id throws, and
                                // onFailure then receives the exception's text.
                                giftListener.onSuccess(loggerTag, response.getJSONObject("data").getString("id"));
                            } else {
                                if (giftListener != null) {
                                    giftListener.onError(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            giftListener.onFailure(e.toString());
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (giftListener != null) {
                            // The server's message is used when the error body has one; otherwise
                            // the listener gets "Error occurred!".
                            if (errorResponse != null) {
                                    giftListener.onError(errorResponse.getString("message"));
                            } else {
                                giftListener.onError("Error occurred!");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        giftListener.onError("Error occurred!");
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (giftListener != null) {
                giftListener.onFailure(e.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (giftListener != null) {
                giftListener.onFailure(e.getMessage());
            }
        }catch (Exception e){
            // This catch also covers runtime errors thrown while building or sending the request,
            // including those from ApiClient. It forwards their message, which may be null.
            e.printStackTrace();
            if (giftListener != null) {
                giftListener.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Posts payment details for the gift identified by giftId through postWithTokenById. Unlike
     * submitGift, it sends total_amount and no slab field.
     */
    public void payGift(final String from_email,
                        final String from_phone,

                        final String card_product_type,
                        final String payment_method,
                        final String delivery_address,

                        final String to_recipient,
                        final String to_email,
                        final String total_amount,
                        final String additional,
                        final String giftId){
        try {
            final JSONObject data = new JSONObject();

            data.put("email", from_email);
            data.put("phone", from_phone);

            data.put("card_type", card_product_type);
            data.put("payment_method", payment_method);
            data.put("delivery_address", delivery_address);

            data.put("recipient_name", to_recipient);
            data.put("recipient_email", to_email);
            data.put("total_amount", total_amount);

            // payment_additional is added only when payment_method matches this literal exactly,
            // including case. A null payment_method throws here and reaches the generic catch,
            // which reports through onFailure.
            if(payment_method.equals("bkash")){
                data.put("payment_additional", additional);
            }
            StringEntity entity = new StringEntity(data.toString());

            ApiClient.postWithTokenById(context, giftId, session.getToken(), "/gift/ID", entity, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (giftListener != null) {
                        try {
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                // Only the success message text is forwarded, tagged with
                                // requestTag, so the listener can tell it apart from a submitGift
                                // reply.
                                giftListener.onSuccess(requestTag, response.getString("message"));
                            } else {
                                if (giftListener != null) {
                                    giftListener.onError(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            giftListener.onFailure(e.toString());
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (giftListener != null) {
                            if (errorResponse != null) {
                                giftListener.onError(errorResponse.getString("message"));
                            } else {
                                giftListener.onError("Error occurred!");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        giftListener.onError("Error occurred!");
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (giftListener != null) {
                giftListener.onFailure(e.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (giftListener != null) {
                giftListener.onFailure(e.getMessage());
            }
        }catch (Exception e){
            // The catch order matches submitGift: encoding and JSON errors are caught first and
            // any other exception last, and each reports e.getMessage() through onFailure.
            e.printStackTrace();
            if (giftListener != null) {
                giftListener.onFailure(e.getMessage());
            }
        }
    }
}
