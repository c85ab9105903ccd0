/*
 * Redeems promo codes and lists the signed-in user's promotions. submitPromoCode posts a code and
 * reports the result through an ActionCallback, and fetchPromos reads the user's promotions and
 * hands them to a PromoListCallback. Both take the token, and fetchPromos also the user id, from
 * UserPreferences built on the given Context. Promotions are returned as four parallel lists that
 * share one index per promotion.
 */
package com.valrilia.www.api2;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.valrilia.www.api.ApiClient;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.UserPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionLoader {

    /**
     * onPromos receives four lists of equal length, where the entries at one index describe the
     * same promotion and status holds its expired flag.
     */
    public interface PromoListCallback {
        public void onPromos(List<String> titles, List<String> descriptions, List<String> subtitles, List<Boolean> status);
        public void onMessage(String message);
        public void onError(String message);
    }

    private Context context;
    private ActionCallback actionCallback;
    private PromoListCallback promoCallback;

    private UserPreferences settings;

    public PromotionLoader(Context context) {
        this.context = context;
        this.settings = new UserPreferences(context);
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setPromoListCallback(PromoListCallback promoCallback) {
        this.promoCallback = promoCallback;
    }

    /**
     * Shows a progress dialog, which both handlers dismiss, and then posts the code as the id of
     * the promo path template.
     */
    public void submitPromoCode(final String promoID) {
        // Only spaces are percent-encoded, so a code such as SUMMER 10 is sent as SUMMER%2010, and
        // other characters pass through unchanged.
        String id = promoID.replace(" ", "%20");
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        ApiClient.postWithTokenById(this.context, id, settings.getToken(), "/promo/ID", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject failedResult) {
                super.onFailure(statusCode, headers, throwable, failedResult);

                // The generic text stays when the body is missing or has no message.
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
                // Dismissed before parsing, so the dialog closes on every outcome here, even when
                // the body cannot be read.
                progressDialog.dismiss();
                try {
                    // The body's status_code, not the HTTP outcome, decides between onSuccess and
                    // onFailure.
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        String message = response.getString("message");
                        if (actionCallback != null) {
                            actionCallback.onSuccess(message);
                        }

                    } else {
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
                }
            }
        });
    }

    /**
     * Requests the promotions of the stored user id. Transport failures and non-success status
     * codes go to onMessage, while a malformed success body goes to onError.
     */
    public void fetchPromos() {
        ApiClient.getWithTokenShowAllById(this.context, this.settings.getUserId(), this.settings.getToken(), "/user/ID/promos", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject failedResult) {
                super.onFailure(statusCode, headers, throwable, failedResult);
                try {
                    if (promoCallback != null) {
                            if (failedResult != null) {
                                promoCallback.onMessage(failedResult.getString("message"));
                            } else {
                                promoCallback.onMessage("Couldn't read Notifications!");
                            }
                    }
                } catch (JSONException e3) {
                    if (promoCallback != null) {
                        promoCallback.onMessage("Couldn't read Notifications!");
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONArray array;
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        array = response.getJSONArray("data");
                        List<String> title = new ArrayList<>();
                        List<String> description = new ArrayList<>();
                        List<String> subtitle = new ArrayList<>();
                        List<Boolean> status = new ArrayList<>();

                        // An empty data array is reported as onMessage with an empty string, not
                        // as onPromos with empty lists.
                        if (array.length() > 0) {
                            // Each branch adds exactly one entry to every list, which keeps the
                            // four lists aligned by index.
                            for (int index = 0; index < array.length(); index++) {
                                JSONObject promo = array.getJSONObject(index);

                                // referral promos get their own wording
                                if(promo.getString("title").equals("referral")) {
                                    // A referral whose description is X and whose diff_for_humans
                                    // is D shows as title Referral, text You were referred by X
                                    // and subtitle Referred D.
                                    title.add("Referral");
                                    description.add("You were referred by " + promo.getString("description"));
                                    subtitle.add("Referred " + promo.getString("diff_for_humans"));
                                    status.add(promo.getBoolean("expired"));
                                } else {
                                    title.add(promo.getString("title"));
                                    description.add(promo.getString("description"));
                                    status.add(promo.getBoolean("expired"));
                                    // The expired flag chooses past or future wording for the same
                                    // relative time text.
                                    if(promo.getBoolean("expired")) {
                                        subtitle.add("Expired " + promo.getString("diff_for_humans"));
                                    } else {
                                        subtitle.add("Expires " + promo.getString("diff_for_humans"));
                                    }
                                }
                            }
                            if (promoCallback != null) {
                                promoCallback.onPromos(title, description, subtitle, status);
                            }

                        } else {
                            if (promoCallback != null) {
                                promoCallback.onMessage("");
                            }
                        }

                    } else {
                        try {
                            if (promoCallback != null) {
                                promoCallback.onMessage(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            if (promoCallback != null) {
                                promoCallback.onMessage("Couldn't read Promotions!");
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (promoCallback != null) {
                        promoCallback.onError("Couldn't read Promotions!");
                    }
                }
            }
        });
    }

}
