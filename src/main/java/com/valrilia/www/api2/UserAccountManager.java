/*
 * Sends account, profile, check-in, push-registration and listing requests to the server through
 * ApiClient, and turns each JSON response into session updates, stored lists or a call on the
 * listener field set for that operation. Listener fields are read when a response arrives, not
 * when the request starts. Most user-facing calls show a ProgressDialog before sending and dismiss
 * it in the handlers; all of these except login and loginWithFacebook keep it in the shared
 * progressDialog field, which each later call overwrites. After a successful login, loadCache
 * starts a chain of loadFeatured, loadSponsoredPosts and loadCollections that fills
 * SuggestionStore: loadCache hands on to loadFeatured whether or not it succeeded, each later step
 * starts the next only on success, and any stop or the final success is reported to loginListener
 * when one is set. Profile load, picture upload, password change, push registration and both
 * leaderboards also write values back into the UserPreferences session.
 */
package com.valrilia.www.api2;

import android.app.ProgressDialog;
import android.content.Context;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valrilia.www.api.ApiClient;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.callbacks.CountCallback;
import com.valrilia.www.callbacks.ListCallback;
import com.valrilia.www.callbacks.OutletListCallback;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Filter2;
import com.valrilia.www.models.Outlet;
import com.valrilia.www.storage.SuggestionStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the account, profile, promo and listing requests made through ApiClient and reports each
 * outcome to the listener set for it. Throughout this class an ActionCallback's onSuccess receives
 * failure and validation messages, onError receives the success message, and onFailure is used
 * when a response cannot be read. Listeners have to be written to this convention, not to the
 * method names.
 */
public class UserAccountManager {

    /**
     * The context given here parents every ProgressDialog, is passed to most ApiClient calls and
     * is used to open SuggestionStore, so it should be one that can show dialogs, such as an
     * Activity.
     */
    public UserAccountManager(Context c) {
        this.context = c;
        this.session = new UserPreferences(this.context);
        // Starts true, so the login chain that begins in loadCache shows and dismisses a dialog
        // unless disableProgress is called first.
        showProgress = true;
    }

    /**
     * One UserPreferences instance supplies the user id and token for authenticated requests and
     * receives the user data parsed from responses, so a login or token change through this object
     * is seen at once by later calls on it.
     */
    private UserPreferences session;

    // Replaces a leading "fake" prefix with "fb"
    private String toFacebookId(String id)
    {
        // The first four characters are taken one at a time as single-character strings and joined
        // back together for one comparison.
        String first="",second="",third="",fourth="";
        String baseId = id;
        String outputId = "";
        // Ids shorter than four characters cannot carry the prefix and are returned unchanged; the
        // length check also keeps charAt(3) in range. A null id throws NullPointerException here.
        if(id.length()>=4)
        {
            first = Character.toString(id.charAt(0));
            second = Character.toString(id.charAt(1));
            third = Character.toString(id.charAt(2));
            fourth = Character.toString(id.charAt(3));
            // The comparison is case-sensitive. Example: "fake12345" becomes "fb12345", while
            // "Fake12345" and "fak" come back unchanged.
            if((first+second+third+fourth).equals("fake"))
            {
                // substring(4, length) keeps everything after the four-character prefix, so an id
                // of exactly "fake" becomes "fb".
                outputId = "fb"+id.substring(4,id.length());
            }
            else
            {
                outputId = baseId;
            }
        }
        else
            outputId = baseId;
        // The result has the same length as the input minus two when the prefix matched, and the
        // input itself otherwise.
        return outputId;
    }

    /**
     * Shared dialog reference for every call except login and loginWithFacebook. Each call that
     * shows a dialog replaces it, and handlers dismiss whatever it holds when they run, so such
     * calls are meant to run one at a time. loadFeatured, loadSponsoredPosts and loadCollections
     * never create one and dismiss the dialog that loadCache put here.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Receives the results of both login methods and of every step of the loadCache chain,
     * including the chain's final success, which loadCollections reports through
     * onError("Successful").
     */
    private ActionCallback loginListener;
    private ActionCallback registerListener;
    private ActionCallback changePasswordListener;
    /**
     * Used by loadProfile only.
     */
    private ActionCallback profileListener;
    private ActionCallback resetPasswordListener;
    /**
     * Used by updateProfile only.
     */
    private ActionCallback updateProfileListener;

    private ActionCallback uploadPictureListener;

    /**
     * Called without a null check in logout, so it has to be set before logout runs.
     */
    private ActionCallback logoutListener;

    /**
     * Used by submitCheckIn, whose CountCallback reports a success through onCountUpdated rather
     * than through the ActionCallback convention.
     */
    private CountCallback promoListener;
    /**
     * Receives loadCheckInHistory results, and also the error and read-failure messages of
     * loadMonthLeaderboard and loadLeaderboard.
     */
    private OutletListCallback historyListener;
    /**
     * Receives only the rows of a successful leaderboard load; leaderboard errors go to
     * historyListener.
     */
    private ListCallback leaderboardListener;


    /**
     * Set through setResendCallback and used by resendVerificationMail only.
     */
    private ActionCallback resendActivationListener;
    /**
     * Governs only the dialog of the loadCache chain; the other operations show or skip their
     * dialog regardless of it.
     */
    private boolean showProgress;

    /**
     * There is no setter back to true, so after this call no later chain run on this instance
     * shows a dialog; it has to be called before loadCache to affect that run.
     */
    public void disableProgress(){
        showProgress = false;
    }

    /**
     * Sends the caller's entity as a PUT to the user's own record, passing the session user id and
     * token to ApiClient.putWithToken; the body content is built entirely by the caller.
     */
    public void updateProfile(StringEntity entity) {
        // A new dialog replaces the shared reference; both handlers below dismiss it through that
        // field.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        ApiClient.putWithToken(context, session.getUserId(), session.getToken(), "/user/ID", entity, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The superclass handler runs first on both paths; all reporting below happens
                // after it.
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // The dialog is closed before the error text is built, so the listener runs with
                // no dialog on screen.
                progressDialog.dismiss();
                String error = "";
                try{
                    // A failure with no JSON body, such as a network error, gets the fixed message
                    // instead of field errors.
                    if (errorResponse != null) {
                        // A body without a data object throws JSONException here and also falls
                        // back to the fixed message.
                        JSONObject data = errorResponse.getJSONObject("data");
                        // Each present field adds the first message of its array plus a newline,
                        // in the order name, email, date_of_birth, username, gender,
                        // mobile_number, profession. Example: data
                        // {"email":["taken"],"gender":["required"]} yields "taken\nrequired\n".
                        // name assigns rather than appends, which gives the same result because
                        // error is still empty at that point.
                        if(data.has("name"))
                            error = data.getJSONArray("name").get(0).toString()+"\n";
                        if (data.has("email"))
                            error +=data.getJSONArray("email").get(0).toString()+"\n";
                        if (data.has("date_of_birth"))
                            error +=data.getJSONArray("date_of_birth").get(0).toString()+"\n";
                        if (data.has("username"))
                            error +=data.getJSONArray("username").get(0).toString()+"\n";
                        if (data.has("gender"))
                            error +=data.getJSONArray("gender").get(0).toString()+"\n";
                        if (data.has("mobile_number"))
                            error +=data.getJSONArray("mobile_number").get(0).toString()+"\n";
                        // profession is appended without a trailing newline; if data holds none of
                        // these seven keys the listener receives an empty string.
                        if (data.has("profession"))
                            error += data.getJSONArray("profession").get(0).toString();
                    }
                    else{
                        error = "Update operation failed!";
                    }
                }catch(JSONException e)
                {
                    error = "Update operation failed!";
                }
                // Without a listener the built text is discarded; the dialog has already been
                // dismissed above.
                if (updateProfileListener != null)
                    updateProfileListener.onSuccess(error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Replaced by the server message when status_code counts as success, so the
                // listener normally receives the server's own text.
                String message = "Successfully updated!";
                try {
                    // The status_code inside the JSON body, not the HTTP status, decides the
                    // branch; a body without status_code throws JSONException and is reported
                    // through onFailure.
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        message = response.getString("message");
                    }
                    else{
                        // Dismissed here because the early return below skips the dismiss at the
                        // end of this handler.
                        progressDialog.dismiss();
                        String error = "";
                        try{
                            // Same per-field collection as the failure handler, applied to a 2xx
                            // response whose body reports a non-success status_code.
                            JSONObject data = response.getJSONObject("data");
                            if(data.has("name"))
                                error = data.getJSONArray("name").get(0).toString()+"\n";
                            if (data.has("email"))
                                error +=data.getJSONArray("email").get(0).toString()+"\n";
                            if (data.has("date_of_birth"))
                                error +=data.getJSONArray("date_of_birth").get(0).toString()+"\n";
                            if (data.has("username"))
                                error +=data.getJSONArray("username").get(0).toString()+"\n";
                            if (data.has("gender"))
                                error +=data.getJSONArray("gender").get(0).toString()+"\n";
                            if (data.has("mobile_number"))
                                error +=data.getJSONArray("mobile_number").get(0).toString()+"\n";
                            if (data.has("profession"))
                                error += data.getJSONArray("profession").get(0).toString();
                        }
                        catch (JSONException e){
                            error = "Update operation failed!";
                        }
                        // The return keeps the success report below from also firing; when no
                        // listener is set, control falls through to the final dismiss.
                        if (updateProfileListener != null) {
                            updateProfileListener.onSuccess(error);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException here comes from status_code or message being absent; the
                    // listener gets the parser's message through onFailure.
                    if (updateProfileListener != null) {
                        updateProfileListener.onFailure(e.getMessage());
                        return;
                    }
                }
                catch(Exception e){
                    // Catches anything else raised while reading the response, such as a
                    // NullPointerException when the body is null.
                    e.printStackTrace();
                    if (updateProfileListener != null) {
                        updateProfileListener.onFailure(e.getMessage());
                        return;
                    }
                }
                // Reached on the success branch and on the error branch when no listener is set.
                progressDialog.dismiss();
                if (updateProfileListener != null)
                    updateProfileListener.onError(message);
            }
        });
    }

    /**
     * Posts multipart RequestParams to the user's record through ApiClient's long-timeout variant,
     * which takes no context argument, so this call works even with the picture in the request
     * body.
     */
    public void uploadProfilePicture(RequestParams params) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        // Authenticated with the session user id and token, like updateProfile.
        ApiClient.postParamsWithTokenLongTimeout(session.getUserId(), session.getToken(), "/user/ID", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                progressDialog.dismiss();
                String error = "";
                try{
                    // Only the profile_picture messages are collected; a data object without that
                    // key leaves the text empty.
                    if (errorResponse != null) {
                        JSONObject data = errorResponse.getJSONObject("data");
                        if (data.has("profile_picture"))
                            error += data.getJSONArray("profile_picture").get(0).toString();
                    }
                    else{
                        // Used when the failure carries no JSON body at all.
                        error = "Upload failed!";
                    }
                }catch(JSONException e)
                {
                    error = "Upload failed!";
                }
                if (uploadPictureListener != null)
                    uploadPictureListener.onSuccess(error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // On success the new picture URL from data.profile_picture.url is written to
                    // the session before the listener runs, so a listener that reads the session
                    // already sees the new picture.
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        session.setProPic(response.getJSONObject("data").getJSONObject("profile_picture").getString("url"));
                        if (uploadPictureListener != null)
                            uploadPictureListener.onError("Successfully updated!");
                    }
                    else{
                        // The dialog is dismissed here and again at the end of the handler.
                        progressDialog.dismiss();
                        String error = "";
                        try{
                            // A missing data object falls back to the fixed upload message.
                            JSONObject data = response.getJSONObject("data");
                            if(data.has("profile_picture"))
                                error += data.getJSONArray("profile_picture").get(0).toString();
                        }
                        catch (JSONException e){
                            error = "Upload failed!";
                        }
                        if (uploadPictureListener != null)
                            uploadPictureListener.onSuccess(error);
                    }
                } catch (JSONException e) {
                    // A JSONException can come from status_code or from the URL lookup; both cases
                    // report the uploaded-but-not-saved message through onError, the success side
                    // of this class's convention.
                    e.printStackTrace();
                    if (uploadPictureListener != null)
                        uploadPictureListener.onError("Image uploaded but url not saved locally!");
                }
                catch(Exception e){
                    e.printStackTrace();
                    if (uploadPictureListener != null)
                        uploadPictureListener.onError("Image uploaded but url not saved locally!");
                }
                // Runs after every branch of this handler, including the exception paths.
                progressDialog.dismiss();
            }
        });
    }


    /**
     * The same listener also receives error and read-failure messages from both leaderboard loads.
     */
    public void setHistoryListener(OutletListCallback historyListener) {
        this.historyListener = historyListener;
    }

    public void setRegisterListener(ActionCallback registerListener) {
        this.registerListener = registerListener;
    }

    /**
     * Only successful leaderboard rows arrive here.
     */
    public void setLeaderboardListener(ListCallback listener) {
        this.leaderboardListener = listener;
    }

    /**
     * submitCheckIn's outer catch calls this listener without a null check, so it has to be set
     * before submitCheckIn is called.
     */
    public void setPromoListener(CountCallback promoListener) {
        this.promoListener = promoListener;
    }

    /**
     * Exchanges a Facebook access token for an API session; on success the user is stored and the
     * loadCache chain starts, and the chain, not this method, reports the final outcome to
     * loginListener.
     */
    public void loginWithFacebook(String accessToken) {

        // A local dialog rather than the shared field, captured by the handlers below; the shared
        // field is only set again when loadCache shows its own dialog.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        try {
            // The request body is a one-key JSON object holding the access token.
            JSONObject params = new JSONObject();
            params.put("access_token", accessToken);
            StringEntity entity = new StringEntity(params.toString());
            // A public request without user token, since no session exists yet.
            ApiClient.postPublic(context, "/user/auth/facebook", entity, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (loginListener != null) {
                            // The server's message is preferred; a failure without a body, or a
                            // body without message, gets the fixed Facebook text.
                            if (errorResponse != null) {
                                loginListener.onSuccess(errorResponse.getString("message"));
                            } else
                                loginListener.onSuccess("Facebook login couldn't be completed!");
                        }
                    } catch (JSONException e) {
                        if (loginListener != null)
                            loginListener.onSuccess("Facebook login couldn't be completed!");
                    }
                    // Dismissed after the listener has run, on every branch of this failure
                    // handler.
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {

                        // Only a body whose status_code counts as success reaches the parsing
                        // below.
                        if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                            // parse json and save user info
                            JSONObject dt = response.getJSONObject("data");
                            // These locals are filled by the checked reads below; every early
                            // return leaves the session unchanged.
                            String token, id, name, email, proPic, uName;


                            try {
                                // Required fields are checked in this order: api_token, id, then
                                // user.name, user.email and user.username. The first one missing
                                // stops the login with a message on onSuccess, closes the dialog, and
                                // the session is left untouched.
                                if (dt.has("api_token") && dt.getString("api_token") != null)
                                    token = dt.getString("api_token");
                                else {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Facebook login token not found");
                                    progressDialog.dismiss();
                                    return;
                                }

                                if (dt.has("id") && dt.getString("id") != null)
                                    id = dt.getString("id");
                                else {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Facebook login id not found");
                                    progressDialog.dismiss();
                                    return;
                                }

                                // A data object without user throws JSONException, which the
                                // NullPointerException catch below does not handle; it reaches the
                                // outer handler and is reported through onFailure.
                                if (dt.getJSONObject("user").has("name") && dt.getJSONObject("user").getString("name") != null)
                                    name = dt.getJSONObject("user").getString("name");
                                else {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Facebook login name not found");
                                    progressDialog.dismiss();
                                    return;
                                }

                                if (dt.getJSONObject("user").has("email") && dt.getJSONObject("user").getString("email") != null)
                                    email = dt.getJSONObject("user").getString("email");
                                else {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Facebook login email not found");
                                    progressDialog.dismiss();
                                    return;
                                }

                                if (dt.getJSONObject("user").has("username") && dt.getJSONObject("user").getString("username") != null)
                                    uName = dt.getJSONObject("user").getString("username");
                                else {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Facebook login username not found");
                                    progressDialog.dismiss();
                                    return;
                                }

                                // The profile picture URL is optional and falls back to an empty
                                // string, but a missing profile_picture object still throws
                                // JSONException.
                                if (dt.getJSONObject("user").getJSONObject("profile_picture").has("url") && dt.getJSONObject("user").getJSONObject("profile_picture").getString("url") != null)
                                    proPic = dt.getJSONObject("user").getJSONObject("profile_picture").getString("url");
                                else
                                    proPic = "";

                            } catch (NullPointerException npe) {
                                // Reported through onSuccess like the missing-field cases, with
                                // the exception's message as text.
                                npe.printStackTrace();
                                if (loginListener != null)
                                    loginListener.onSuccess(npe.getMessage());
                                progressDialog.dismiss();
                                return;
                            }


                            // Stores the user with fixed placeholders: empty strings as the fifth
                            // and ninth to twelfth arguments, and "2" as the seventh, where login
                            // passes "1". point and level are read while the arguments are built,
                            // so if either is absent the JSONException stops the call before
                            // anything is saved.
                            session.saveUser(token, id, name, email, "", proPic, "2", uName, "", "", "", "",
                                    dt.getJSONObject("user").getString("point"), dt.getJSONObject("user").getString("level"));

                            // Closed before the chain starts so that loadCache can show its own
                            // dialog in the shared field.
                            progressDialog.dismiss();

                            // loginListener hears nothing more from this method on success; it
                            // next hears from the chain steps.
                            loadCache();
                        } else {
                            // A 2xx response whose body does not report success is shown with the
                            // server message, or the fixed text when there is none.
                            try {
                                if (loginListener != null) {
                                    loginListener.onSuccess(response.getString("message"));
                                }
                            } catch (JSONException e) {
                                if (loginListener != null)
                                    loginListener.onSuccess("Facebook login couldn't be completed!");
                            }
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // Dismissed before the listener runs on both exception paths.
                        progressDialog.dismiss();
                        if (loginListener != null)
                            loginListener.onFailure(e.getMessage());
                    }
                    catch(Exception e){
                        progressDialog.dismiss();
                        if (loginListener != null)
                            loginListener.onFailure(e.getMessage());
                    }
                }

            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (loginListener != null)
                loginListener.onFailure(e.getMessage());
            progressDialog.dismiss();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            if (loginListener != null)
                loginListener.onFailure(e.getMessage());
            progressDialog.dismiss();
            return;
        }
    }


    /**
     * Email and password login; the details=true query is part of the path. On success the user is
     * stored and the loadCache chain starts, as in loginWithFacebook, but every field here is read
     * without checks.
     */
    public void login(String email, String password) {
        // Declared final so the anonymous handler can capture it; like the Facebook path, it does
        // not touch the shared dialog field.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Submitting...");
        progressDialog.show();

        try {
            JSONObject params = new JSONObject();
            // Credentials are sent in a JSON body on a public request, since there is no token
            // yet.
            params.put("email", email);
            params.put("password", password);
            StringEntity entity = new StringEntity(params.toString());
            ApiClient.postPublic(context, "/user/login?details=true", entity, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (loginListener != null) {
                            // With no error body, or a body without message, the listener gets the
                            // fixed invalid-credentials text.
                            if (errorResponse != null)
                                loginListener.onSuccess(errorResponse.getString("message"));
                            else
                                loginListener.onSuccess("The email address or password you entered is not valid.");
                        }
                    } catch (JSONException e) {
                        if (loginListener != null)
                            loginListener.onSuccess("The email address or password you entered is not valid.");
                    }
                    // Dismissed after the listener call on every path of this failure handler.
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {

                        // A body without status_code throws JSONException and is reported through
                        // onFailure below.
                        if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                            // parse json and save user info
                            JSONObject dt = response.getJSONObject("data");
                            String token, id, name, email, proPic, uName;

                            // Each read throws JSONException on a missing key, and that ends the
                            // login through onFailure before saveUser; unlike the Facebook path,
                            // the profile picture URL is required here.
                            token = dt.getString("api_token");
                            id = dt.getString("id");
                            name = dt.getJSONObject("user").getString("name");
                            email = dt.getJSONObject("user").getString("email");
                            proPic = dt.getJSONObject("user").getJSONObject("profile_picture").getString("url");
                            uName = dt.getJSONObject("user").getString("username");
                            // Same argument layout as the Facebook path, with "1" as the seventh
                            // argument where that path passes "2".
                            session.saveUser(token, id, name, email, "", proPic, "1", uName, "", "", "", "",
                                    dt.getJSONObject("user").getString("point"), dt.getJSONObject("user").getString("level"));

                            progressDialog.dismiss();

                            // The final login result now comes from the chain steps through
                            // loginListener.
                            loadCache();
                        } else {
                            try {
                                if (loginListener != null) {
                                    loginListener.onSuccess(response.getString("message"));
                                }
                            } catch (JSONException e) {
                                if (loginListener != null)
                                    loginListener.onSuccess("The email address or password you entered is not valid.");
                            }
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        if (loginListener != null)
                            loginListener.onFailure(e.getMessage());
                    }

                }


            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (loginListener != null)
                loginListener.onFailure(e.getMessage());
            progressDialog.dismiss();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            if (loginListener != null)
                loginListener.onFailure(e.getMessage());
            progressDialog.dismiss();
            return;
        }
        catch(Exception e){
            e.printStackTrace();
            if (loginListener != null)
                loginListener.onFailure(e.getMessage());
            progressDialog.dismiss();
            return;
        }
    }

    /**
     * newPassword and retypedPassword are never compared here; both are sent as given.
     */
    public void changePassword(final String currentPassword, String newPassword, String retypedPassword) {
        // Everything, including dialog creation, is inside the try, so any setup error is reported
        // to the listener through the catches at the end.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Submitting...");
            progressDialog.show();


            // All three values go in one JSON body; any check that the new passwords match is left
            // to the server.
            JSONObject params = new JSONObject();
            params.put("current_password", currentPassword);
            params.put("new_password", newPassword);
            params.put("retype_new_password", retypedPassword);

            StringEntity entity = new StringEntity(params.toString());
            // A PUT authenticated with the session user id and token.
            ApiClient.putWithToken(context, session.getUserId(), session.getToken(), "/user/ID/password/change", entity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            // The dialog is closed before the listener is told.
                            progressDialog.dismiss();
                            if (changePasswordListener != null) {
                                try {

                                    // The server's message is preferred; the fixed text covers a
                                    // missing body or missing message.
                                    if (errorResponse != null) {
                                        changePasswordListener.onSuccess(errorResponse.getString("message"));
                                    } else
                                        changePasswordListener.onSuccess("Password couldn't be changed!");

                                } catch (JSONException e) {
                                    changePasswordListener.onSuccess("Password couldn't be changed!");
                                }
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                // The body's status_code decides the branch; a missing one throws
                                // JSONException and ends in onFailure.
                                if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                    String newToken;
                                    // If the response carries no data.api_token, the current
                                    // session token is kept, so the setToken below writes back the
                                    // same value. Any exception in this lookup is printed and
                                    // absorbed here.
                                    try {
                                        newToken = response.getJSONObject("data").getString("api_token");
                                    } catch (Exception se) {
                                        se.printStackTrace();
                                        newToken = session.getToken();
                                    }

                                    // Saved before the listener runs, so later authenticated calls
                                    // on this session use the token returned by the change.
                                    session.setToken(newToken);

                                    progressDialog.dismiss();
                                    if (changePasswordListener != null) {
                                        // If message is missing, the JSONException is raised after
                                        // the token was already saved and is reported through
                                        // onFailure.
                                        changePasswordListener.onError(response.getString("message"));
                                    }

                                } else {
                                    // A 2xx response whose body reports failure shows the server
                                    // message, or the fixed text when there is none.
                                    progressDialog.dismiss();
                                    if (changePasswordListener != null) {
                                        try {
                                            changePasswordListener.onSuccess(response.getString("message"));
                                        } catch (JSONException e) {
                                            changePasswordListener.onSuccess("Password couldn't be changed!");
                                        }

                                    }
                                    return;
                                }
                            } catch (JSONException j) {
                                // Both exception paths report the same fixed text through
                                // onFailure rather than the exception message.
                                j.printStackTrace();
                                progressDialog.dismiss();
                                if (changePasswordListener != null)
                                    changePasswordListener.onFailure("Couldn't change password");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                if (changePasswordListener != null)
                                    changePasswordListener.onFailure("Couldn't change password");
                                return;
                            }

                        }
                    });
        } catch (JSONException e) {
            // Setup errors are reported through onSuccess with the exception's toString, unlike
            // login and register, which use onFailure.
            e.printStackTrace();
            progressDialog.dismiss();
            if (changePasswordListener != null)
                changePasswordListener.onSuccess(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            if (changePasswordListener != null)
                changePasswordListener.onSuccess(e.toString());
        }
    }

    /**
     * Creates an account through a public POST; success reports only the new user id and neither
     * logs in nor stores anything in the session.
     */
    public void register(String name, String email, String password, String username,
                         String dateOfBirth) {

        // Shown before the body is built, so the catches below dismiss it if building fails.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        try {

            // dateOfBirth is sent as given; its format is not checked here.
            JSONObject params = new JSONObject();
            params.put("name", name);
            params.put("email", email);
            params.put("password", password);
            params.put("username", username);
            params.put("date_of_birth", dateOfBirth);

            StringEntity entity = new StringEntity(params.toString());
            // A public request, as there is no token before registration.
            ApiClient.postPublic(context, "/user", entity, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    // Closed before the error text is built.
                    progressDialog.dismiss();
                    String error = "";
                    try {
                        if (errorResponse != null) {
                            // Fields are collected in the order name, email, password, username;
                            // username is added without a trailing newline. date_of_birth errors
                            // are not read. Example: data {"password":["too short"]} yields "too
                            // short\n".
                            JSONObject data = errorResponse.getJSONObject("data");
                            if (data.has("name"))
                                error = data.getJSONArray("name").get(0).toString() + "\n";
                            if (data.has("email"))
                                error += data.getJSONArray("email").get(0).toString() + "\n";
                            if (data.has("password"))
                                error += data.getJSONArray("password").get(0).toString() + "\n";
                            if (data.has("username"))
                                error += data.getJSONArray("username").get(0).toString();
                        } else {
                            // Used when the failure carries no JSON body; a body without data
                            // falls back to the same text.
                            error = "Registration failed!";
                        }
                    } catch (JSONException e) {
                        error = "Registration failed!";
                    }
                    if (registerListener != null)
                        registerListener.onSuccess(error);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {

                        // On success only data.id is passed back, through onError according to the
                        // class convention.
                        if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                            String userId = response.getJSONObject("data").getString("id");
                            if (registerListener != null) {
                                registerListener.onError(userId);
                            }
                        } else {
                            // The same per-field collection for a 2xx response whose body reports
                            // failure.
                            String error = "";
                            try {
                                JSONObject data = response.getJSONObject("data");
                                if (data.has("name"))
                                    error = data.getJSONArray("name").get(0).toString() + "\n";
                                if (data.has("email"))
                                    error += data.getJSONArray("email").get(0).toString() + "\n";
                                if (data.has("password"))
                                    error += data.getJSONArray("password").get(0).toString() + "\n";
                                if (data.has("username"))
                                    error += data.getJSONArray("username").get(0).toString();
                            } catch (JSONException e) {
                                error = "Registration failed!";
                            }
                            if (registerListener != null)
                                registerListener.onSuccess(error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached after every branch of this handler.
                    progressDialog.dismiss();

                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            if (registerListener != null)
                registerListener.onFailure(e.getMessage());
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            if (registerListener != null)
                registerListener.onFailure(e.getMessage());
            return;
        }
        catch(Exception e){
            e.printStackTrace();
            progressDialog.dismiss();
            if (registerListener != null)
                registerListener.onFailure(e.getMessage());
            return;
        }
    }

    /**
     * Fetches the user's detail record and copies it into the session field by field, reporting to
     * profileListener.
     */
    public void loadProfile() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        // Authenticated with the session user id and token, with no extra query parameters.
        ApiClient.getWithTokenShowAllById(context, session.getUserId(), session.getToken(),
                "/user/ID/detail", null, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // The dialog is dismissed before any message is chosen.
                        progressDialog.dismiss();
                        try {
                            if (profileListener != null) {
                                // The server's message is preferred; no body gives the generic
                                // text and an unreadable message gives "Json error".
                                if (errorResponse != null) {
                                    profileListener.onSuccess(errorResponse.getString("message"));
                                } else
                                    profileListener.onSuccess("An error occurred!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (profileListener != null)
                                profileListener.onSuccess("Json error");
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (profileListener != null)
                                profileListener.onSuccess("An error occurred!");
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {

                            // A body without status_code throws JSONException, reported through
                            // onFailure below.
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                JSONObject dt = response.getJSONObject("data");

                                // The session user id is overwritten with the id the server
                                // returns.
                                session.setUserId(dt.getString("id"));
                                session.setFullName(dt.getString("name"));
                                // The email passes through toFacebookId, so a value beginning with
                                // the four-character prefix checked there is stored with that
                                // prefix replaced by "fb".
                                session.setEmail(toFacebookId(dt.getString("email")));
                                session.setUsername(dt.getString("username"));
                                // Setters run one by one, so a missing key such as profile_picture
                                // throws after the earlier fields were already stored, leaving the
                                // session partly updated while onFailure is reported.
                                session.setProPic(dt.getJSONObject("profile_picture").getString("url"));
                                // Gender, mobile number, date of birth and profession pass through
                                // ApiClient.nullToEmpty. The other fields are stored exactly as
                                // read.
                                session.setGender(ApiClient.nullToEmpty(dt.getString("gender")));
                                session.setMobileNo(ApiClient.nullToEmpty(dt.getString("mobile_number")));
                                session.setDateOfBirth(ApiClient.nullToEmpty(dt.getString("date_of_birth")));
                                session.setProfession(ApiClient.nullToEmpty(dt.getString("profession")));

                                // The listener is told only after all eight session fields were
                                // written.
                                progressDialog.dismiss();
                                if (profileListener != null)
                                    profileListener.onError("Profile data received successfully!");

                            } else {
                                // A 2xx response whose body reports failure shows the server
                                // message, with the same fallbacks as the failure handler.
                                progressDialog.dismiss();
                                try {
                                    if (profileListener != null) {
                                        profileListener.onSuccess(response.getString("message"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (profileListener != null)
                                        profileListener.onSuccess("Json error");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (profileListener != null)
                                        profileListener.onSuccess("An error occurred!");
                                }
                            }
                        } catch (JSONException j) {
                            // The parser's message goes to onFailure; session fields already set
                            // before the exception stay set.
                            progressDialog.dismiss();
                            if (profileListener != null)
                                profileListener.onFailure(j.getMessage());
                        } catch (Exception e) {

                            progressDialog.dismiss();
                            if (profileListener != null)
                                profileListener.onFailure(e.getMessage());
                        }

                    }
                });


    }

    /**
     * This listener also receives every message from the loadCache chain that follows a successful
     * login.
     */
    public void setLoginListener(ActionCallback loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Requests a password reset mail through a public POST carrying only the email, reporting to
     * resetPasswordListener.
     */
    public void resetPassword(String email) {
        try {
            // Dialog creation is inside the try, so setup errors reach the catches at the end.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Submitting...");
            progressDialog.show();

            JSONObject params = new JSONObject();
            params.put("email", email);

            StringEntity entity = new StringEntity(params.toString());
            // No token is sent, since the user may not be logged in.
            ApiClient.postPublic(context, "/user/password/reset", entity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            // Closed before the listener runs.
                            progressDialog.dismiss();
                            if (resetPasswordListener != null) {
                                try {

                                    if (errorResponse != null) {
                                        resetPasswordListener.onSuccess(errorResponse.getString("message"));
                                    } else
                                        resetPasswordListener.onSuccess("Password couldn't be reset!");

                                } catch (JSONException e) {
                                    resetPasswordListener.onSuccess("Password couldn't be reset!");
                                }
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                // Success reports the server message through onError, falling back
                                // to the fixed text below when there is none.
                                if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                    progressDialog.dismiss();
                                    if (resetPasswordListener != null) {
                                        try {
                                            resetPasswordListener.onError(response.getString("message"));
                                        } catch (JSONException e) {
                                            resetPasswordListener.onError("Password couldn't be changed!");
                                        }

                                    }
                                } else {
                                    // A 2xx response whose body reports failure shows the server
                                    // message or the fixed reset text.
                                    progressDialog.dismiss();
                                    if (resetPasswordListener != null) {
                                        try {
                                            resetPasswordListener.onSuccess(response.getString("message"));
                                        } catch (JSONException e) {
                                            resetPasswordListener.onSuccess("Password couldn't be reset!");
                                        }
                                    }
                                    return;
                                }
                            } catch (JSONException e) {
                                // On both exception paths the dialog is closed but the listener is
                                // not called.
                                e.printStackTrace();
                                progressDialog.dismiss();
                                return;
                            }
                            catch(Exception e){
                                e.printStackTrace();
                                progressDialog.dismiss();
                                return;
                            }

                        }
                    });
        } catch (JSONException e) {
            // Setup errors reach the listener through onSuccess with the exception's toString.
            e.printStackTrace();
            progressDialog.dismiss();
            if (resetPasswordListener != null)
                resetPasswordListener.onSuccess(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            if (resetPasswordListener != null)
                resetPasswordListener.onSuccess(e.toString());
        }
    }

    /**
     * Records a check-in for the logged-in user and reports through promoListener's CountCallback
     * methods: onCountUpdated on success, onError with a server message, and onFailure when there
     * is no body or it cannot be read.
     */
    public void submitCheckIn(String code, String phoneNumber) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        try {
            JSONObject params = new JSONObject();
            params.put("secret_value", code);
            // The code argument is sent under secret_value and phoneNumber under phone_number.
            params.put("phone_number", phoneNumber);

            StringEntity entity = new StringEntity(params.toString());
            // postWithToken takes the token only; no user id goes with this request.
            ApiClient.postWithToken(context, session.getToken(),
                    "/promooutletuserlog",
                    entity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // A failure with a JSON body goes to onError with the server message;
                            // one without a body goes to onFailure.
                            if (promoListener != null) {
                                try {
                                    if (errorResponse != null)
                                        promoListener.onError(errorResponse.getString("message"));
                                    else
                                        promoListener.onFailure("Error occurred!");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    promoListener.onFailure("Error occurred!");
                                }
                            }
                            // Dismissed on every path of this failure handler, including when no
                            // listener is set.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // With no listener set the response is not read at all; only the
                            // dialog is dismissed below.
                            if (promoListener != null) {
                                try {
                                    // Only a status_code of exactly 200 counts as success here,
                                    // unlike the ApiClient.isSuccessCode check used elsewhere.
                                    // Any other value goes to onError with the server message.
                                    if (response.getInt("status_code") == 200) {
                                        // Success passes the server message, data.promo as a
                                        // string and data.jackpot_state as an int; any of them
                                        // missing throws JSONException, reported through
                                        // onFailure.
                                        JSONObject dt = response.getJSONObject("data");
                                        promoListener.onCountUpdated(response.getString("message"),
                                                dt.getString("promo"),
                                                dt.getInt("jackpot_state"));
                                    } else {
                                        if (promoListener != null) {
                                            // Any status_code other than 200, including other 2xx
                                            // values, reaches this branch.
                                            promoListener.onError(response.getString("message"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    promoListener.onFailure("Error occurred!");
                                }

                            }

                            // Reached after every branch of this success handler.
                            progressDialog.dismiss();
                        }


                    });

        } catch (Exception e) {
            // Errors from building or issuing the request go to promoListener.onFailure; the
            // dialog shown above is not dismissed on this path.
            e.printStackTrace();
            promoListener.onFailure("error occurred!");
        }
    }


    /**
     * First step of the chain started after login: fetches the cache payload, stores it, and then
     * always moves on to loadFeatured, whether this request succeeded or not.
     */
    public void loadCache() {
        // The dialog created here, in the shared field, is the one the later chain steps dismiss
        // when showProgress is true.
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        // Token-only request with the show-all flag false; loadCollections and the leaderboard
        // loads pass true.
        ApiClient.getWithTokenOptionalShowAll(context, session.getToken(), "/cache", null, false, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // A failed cache request is silent: loginListener is not told, and the chain
                // simply continues.
                loadFeatured();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The whole response, as a JSON string, is stored rather than only its data
                    // part.
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        // A new SuggestionStore is opened on each store; the later chain steps do
                        // the same.
                        SuggestionStore store = new SuggestionStore(context);

                        store.setSuggestionData(response.toString());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both a stored and a skipped response, so loadFeatured follows every
                // completed cache request.
                loadFeatured();
            }
        });
    }

    public void setChangePasswordListener(ActionCallback changePasswordListener) {
        this.changePasswordListener = changePasswordListener;
    }

    /**
     * Asks the server to resend the activation mail for an email through a public POST, reporting
     * to resendActivationListener with the same branch layout as resetPassword.
     */
    public void resendVerificationMail(String email) {
        try {
            // Dialog creation is inside the try, so setup errors reach the catches at the end.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Submitting...");
            progressDialog.show();

            JSONObject params = new JSONObject();
            params.put("email", email);

            StringEntity entity = new StringEntity(params.toString());
            ApiClient.postPublic(context, "/user/resend/activation", entity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            // Closed before the listener runs; a missing body or message gets the
                            // fixed text below.
                            progressDialog.dismiss();
                            if (resendActivationListener != null) {
                                try {

                                    if (errorResponse != null) {
                                        resendActivationListener.onSuccess(errorResponse.getString("message"));
                                    } else
                                        resendActivationListener.onSuccess("Password couldn't be reset!");

                                } catch (JSONException e) {
                                    resendActivationListener.onSuccess("Password couldn't be reset!");
                                }
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                // Success reports the server message through onError, with a fixed
                                // fallback when message is absent.
                                if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                    progressDialog.dismiss();
                                    if (resendActivationListener != null) {
                                        try {
                                            resendActivationListener.onError(response.getString("message"));
                                        } catch (JSONException e) {
                                            resendActivationListener.onError("Verification mail sent!");
                                        }

                                    }
                                } else {
                                    // A 2xx response whose body reports failure shows the server
                                    // message or a fixed fallback.
                                    progressDialog.dismiss();
                                    if (resendActivationListener != null) {
                                        try {
                                            resendActivationListener.onSuccess(response.getString("message"));
                                        } catch (JSONException e) {
                                            resendActivationListener.onSuccess("Verification mail couldn't be reset!");
                                        }
                                    }
                                    return;
                                }
                            } catch (JSONException e) {
                                // On both exception paths the dialog is closed but the listener is
                                // not called.
                                e.printStackTrace();
                                progressDialog.dismiss();
                                return;
                            }
                            catch(Exception e){
                                e.printStackTrace();
                                progressDialog.dismiss();
                                return;
                            }

                        }
                    });
        } catch (JSONException e) {
            // Setup errors reach the listener through onSuccess with the exception's toString.
            e.printStackTrace();
            progressDialog.dismiss();
            if (resendActivationListener != null)
                resendActivationListener.onSuccess(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            if (resendActivationListener != null)
                resendActivationListener.onSuccess(e.toString());
        }
    }

    /**
     * Second chain step. It creates no dialog of its own and, when showProgress is true, dismisses
     * the shared one created by loadCache, so calling it with showProgress true before any dialog
     * was ever created would dismiss a null reference.
     */
    public void loadFeatured() {

        // Token-only request; the show-all flag is false.
        ApiClient.getWithTokenOptionalShowAll(context, session.getToken(), "/featured", null,
                false, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        // A failure ends the chain here: the dialog is closed and loginListener
                        // gets the message through onSuccess.
                        if (showProgress)
                            progressDialog.dismiss();
                        try {
                            if (loginListener != null) {
                                if (errorResponse != null) {
                                    loginListener.onSuccess(errorResponse.getString("message"));
                                } else
                                    loginListener.onSuccess("Featured restaurants couldn't be completed!");
                            }
                        } catch (JSONException e) {
                            if (loginListener != null)
                                loginListener.onSuccess("Featured restaurants couldn't be completed!");
                        } catch (Exception e) {
                            if (loginListener != null)
                                loginListener.onSuccess("Featured restaurants couldn't be completed!");
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            // Every item of data must hold an outlet object whose fields are
                            // copied under new keys: id to restaurantid, name to restaurantname,
                            // location, cover.url to image, rating and price_range. Example:
                            // {"outlet":{"id":"7","name":"A",...}} becomes
                            // {"restaurantid":"7","restaurantname":"A",...}.
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                JSONArray json = response.getJSONArray("data");
                                JSONArray resArray = new JSONArray();
                                for (int x = 0; x < json.length(); x++) {
                                    JSONObject jo = json.getJSONObject(x).getJSONObject("outlet");
                                    JSONObject resultObject = new JSONObject();

                                    // Any missing key throws JSONException and discards the whole
                                    // list: nothing is stored and the chain stops with onFailure.
                                    resultObject.put("restaurantid", jo.getString("id"));
                                    resultObject.put("restaurantname", jo.getString("name"));
                                    resultObject.put("location", jo.getString("location"));
                                    resultObject.put("image", jo.getJSONObject("cover").getString("url"));
                                    resultObject.put("rating", jo.getString("rating"));
                                    resultObject.put("price_range", jo.getString("price_range"));

                                    resArray.put(resultObject);

                                }

                                SuggestionStore store = new SuggestionStore(context);

                                // Stored as the string form of the built array; an empty data
                                // array stores "[]".
                                store.setFeaturedRestaurants(resArray.toString());

                                // The chain continues only after the list was stored.
                                loadSponsoredPosts();

                            } else {
                                // A 2xx response whose body reports failure stops the chain with
                                // the server message through onSuccess.
                                if (showProgress)
                                    progressDialog.dismiss();
                                try {
                                    if (loginListener != null) {
                                        loginListener.onSuccess(response.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Featured restaurants couldn't be completed!");
                                } catch (Exception e) {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Featured restaurants couldn't be completed!");
                                }
                            }
                        } catch (JSONException e) {
                            // Both exception paths stop the chain with a fixed read-failure
                            // message through onFailure.
                            e.printStackTrace();
                            if (showProgress)
                                progressDialog.dismiss();
                            if (loginListener != null) {
                                loginListener.onFailure("Couldn't read Featured Restaurants");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (showProgress)
                                progressDialog.dismiss();
                            if (loginListener != null) {
                                loginListener.onFailure("Couldn't read Featured Restaurants");
                            }
                        }
                    }
                });

    }

    public void setResetPasswordListener(ActionCallback resetPasswordListener) {
        this.resetPasswordListener = resetPasswordListener;
    }


    /**
     * Third chain step; dismisses the shared dialog only when the chain stops here, and otherwise
     * hands on to loadCollections.
     */
    public void loadSponsoredPosts() {

        // Token-only request; the show-all flag is false.
        ApiClient.getWithTokenOptionalShowAll(context, session.getToken(), "/post/sponsored", null,
                false, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        // A failed request stops the chain and reports through
                        // loginListener.onSuccess.
                        if (showProgress)
                            progressDialog.dismiss();
                        try {
                            if (loginListener != null) {
                                if (errorResponse != null) {
                                    loginListener.onSuccess(errorResponse.getString("message"));
                                } else
                                    loginListener.onSuccess("Featured news couldn't be completed!");
                            }
                        } catch (JSONException e) {
                            if (loginListener != null)
                                loginListener.onSuccess("Featured news couldn't be completed!");
                        } catch (Exception e) {
                            if (loginListener != null)
                                loginListener.onSuccess("Featured news couldn't be completed!");
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                JSONArray json = new JSONArray();
                                // isNull is true for a missing data key as well as a JSON null, so
                                // both cases leave the empty array and the chain continues with
                                // "[]" stored.
                                if(response.isNull("data")){

                                }
                                else {
                                    json = response.getJSONArray("data");
                                }
                                JSONArray resArray = new JSONArray();
                                for (int x = 0; x < json.length(); x++) {
                                    JSONObject jo = json.getJSONObject(x);
                                    JSONObject resultObject = new JSONObject();

                                    // id, title, sub_title, slug_url and image.url are required; a
                                    // missing one throws JSONException, stores nothing and stops
                                    // the chain with onFailure.
                                    resultObject.put("id", jo.getString("id"));
                                    resultObject.put("title", jo.getString("title"));
                                    resultObject.put("sub_title", jo.getString("sub_title"));
                                    resultObject.put("slug_url", jo.getString("slug_url"));
                                    resultObject.put("image_url", jo.getJSONObject("image").getString("url"));
                                    // price is copied only when opt finds the key.
                                    if(jo.opt("price")!=null)
                                        resultObject.put("price", jo.getString("price"));
                                    // location is flattened to its name and copied only when the
                                    // key is present.
                                    if(jo.has("location"))
                                        resultObject.put("location", jo.getJSONObject("location").getString("name"));

                                    resArray.put(resultObject);

                                }

                                SuggestionStore store = new SuggestionStore(context);

                                // Stored as the string form of the built array.
                                store.setFeaturedNews(resArray.toString());

                                // Continues to the last step only after a successful store.
                                loadCollections();

                            } else {
                                // A 2xx response whose body reports failure stops the chain with
                                // the server message.
                                if (showProgress)
                                    progressDialog.dismiss();
                                try {
                                    if (loginListener != null) {
                                        loginListener.onSuccess(response.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Featured news couldn't be completed!");
                                } catch (Exception e) {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Featured news couldn't be completed!");
                                }
                            }
                        } catch (JSONException e) {
                            // Both exception paths stop the chain with a fixed read-failure
                            // message through onFailure.
                            e.printStackTrace();
                            if (showProgress)
                                progressDialog.dismiss();
                            if (loginListener != null) {
                                loginListener.onFailure("Couldn't read Featured news");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (showProgress)
                                progressDialog.dismiss();
                            if (loginListener != null) {
                                loginListener.onFailure("Couldn't read Featured news");
                            }
                        }
                    }
                });

    }

    public void setResendCallback(ActionCallback resendActivationListener) {
        this.resendActivationListener = resendActivationListener;
    }


    /**
     * Last chain step; stores the collections, closes the dialog when showProgress is true and
     * reports the chain's success.
     */
    public void loadCollections() {

        // Token-only request; unlike the earlier chain steps, the show-all flag is true.
        ApiClient.getWithTokenOptionalShowAll(context, session.getToken(), "/collection", null,
                true, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        // A failed request ends the chain through loginListener.onSuccess.
                        if (showProgress)
                            progressDialog.dismiss();
                        try {
                            if (loginListener != null) {
                                if (errorResponse != null) {
                                    loginListener.onSuccess(errorResponse.getString("message"));
                                } else
                                    loginListener.onSuccess("Collections couldn't be fetched!");
                            }
                        } catch (JSONException e) {
                            if (loginListener != null)
                                loginListener.onSuccess("Collections couldn't be fetched!");
                        } catch (Exception e) {
                            if (loginListener != null)
                                loginListener.onSuccess("Collections couldn't be fetched!");
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                // data must be present here; unlike loadSponsoredPosts, a missing
                                // or null data key throws JSONException and ends in onFailure.
                                JSONArray json = response.getJSONArray("data");
                                JSONArray resArray = new JSONArray();
                                for (int x = 0; x < json.length(); x++) {
                                    JSONObject jo = json.getJSONObject(x);
                                    JSONObject resultObject = new JSONObject();

                                    // Stored under the key spelled "colllectionid", with title as
                                    // collectionname, subtitle as details, type, and cover.url as
                                    // imagelink; code reading the stored collections has to use
                                    // these exact keys.
                                    resultObject.put("colllectionid", jo.getString("id"));
                                    resultObject.put("collectionname", jo.getString("title"));
                                    resultObject.put("details", jo.getString("subtitle"));
                                    resultObject.put("type", jo.getString("type"));
                                    resultObject.put("imagelink", jo.getJSONObject("cover").getString("url"));

                                    resArray.put(resultObject);

                                }

                                SuggestionStore store = new SuggestionStore(context);

                                // Stored as the string form of the built array before any report
                                // is made.
                                store.setFeaturedCollections(resArray.toString());

                                // This is the only place the login chain reports success: the
                                // dialog is closed first, then loginListener gets
                                // onError("Successful").
                                if (showProgress)
                                    progressDialog.dismiss();
                                if (loginListener != null) {
                                    loginListener.onError("Successful");
                                }

                            } else {
                                // A 2xx response whose body reports failure ends the chain with
                                // the server message.
                                if (showProgress)
                                    progressDialog.dismiss();
                                try {
                                    if (loginListener != null) {
                                        loginListener.onSuccess(response.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Collections couldn't be fetched!");
                                } catch (Exception e) {
                                    if (loginListener != null)
                                        loginListener.onSuccess("Collections couldn't be fetched!");
                                }
                            }
                        } catch (JSONException e) {
                            // Both exception paths end the chain with a fixed read-failure message
                            // through onFailure.
                            e.printStackTrace();
                            if (showProgress)
                                progressDialog.dismiss();
                            if (loginListener != null) {
                                loginListener.onFailure("Couldn't read Collections");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (showProgress)
                                progressDialog.dismiss();
                            if (loginListener != null) {
                                loginListener.onFailure("Couldn't read Collections");
                            }
                        }
                    }
                });

    }


    public void setProfileListener(ActionCallback profileListener) {
        this.profileListener = profileListener;
    }

    /**
     * Registers this device's push token with the server using the session token; there is no
     * dialog and no listener, and a success only updates the instance id kept in the session.
     */
    public void registerPushInstance() {
        try{
            JSONObject params = new JSONObject();
            params.put("device_type", "android");
            // The app_version value is a literal in this code, not read from the installed
            // package.
            params.put("app_version", "2.4.14");
            // The push token comes straight from FirebaseInstanceId at call time.
            params.put("push_id", FirebaseInstanceId.getInstance().getToken());
            // Sends the instance id saved by the last successful registration; the success handler
            // below replaces it.
            params.put("previous_instance_id",session.getLastInstanceId());

            StringEntity entity = new StringEntity(params.toString());
            // postWithToken sends the token only, without a user id.
            ApiClient.postWithToken(context, session.getToken(), "/instance", entity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // A failed registration is ignored and the stored instance id stays as
                            // it was.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // On success data.instance_id is read as an int and saved, so it
                                // becomes previous_instance_id on the next registration.
                                if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                    session.setLastInstanceId(response.getJSONObject("data").getInt("instance_id"));
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed; the stored instance id is left
                                // unchanged.
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (JSONException e) {
            // Errors while building the request are only printed; nothing is sent.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUpdateProfileListener(ActionCallback updateProfileListener) {
        this.updateProfileListener = updateProfileListener;
    }

    /**
     * Tells the server to log out this user and push id; it does not clear the local session, and
     * logoutListener must already be set because every path calls it without a null check.
     */
    public void logout() {

        try {

            JSONObject params = new JSONObject();
            // The current push token is sent so the server can match this device's registration.
            params.put("push_id", FirebaseInstanceId.getInstance().getToken());

            StringEntity entity = new StringEntity(params.toString());
            // Authenticated with the session user id and token.
            ApiClient.postWithTokenById(context, session.getUserId(), session.getToken(), "/user/ID/logout", entity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            // Any HTTP-level failure reports the same fixed text through
                            // onSuccess.
                            logoutListener.onSuccess("Couldn't log out from server!");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                // Success is reported through onError with a fixed text; the
                                // server message is not read.
                                if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                    logoutListener.onError("Successfully logged out!");

                                } else {
                                    logoutListener.onSuccess("Couldn't log out from server!");
                                    return;
                                }
                            } catch (JSONException e) {
                                // A body without status_code reports the fixed text through
                                // onFailure.
                                e.printStackTrace();
                                logoutListener.onFailure("Couldn't log out from server!");
                                return;
                            }
                            catch(Exception e){
                                e.printStackTrace();
                                logoutListener.onFailure("Couldn't log out from server!");
                                return;
                            }

                        }
                    });
        } catch (JSONException e) {
            // Setup errors also report the fixed text through onFailure, and no request is sent.
            e.printStackTrace();
            logoutListener.onFailure("Couldn't log out from server!");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            logoutListener.onFailure("Couldn't log out from server!");
            return;
        }
    }

    public void setUploadPictureListener(ActionCallback uploadPictureListener) {
        this.uploadPictureListener = uploadPictureListener;
    }

    /**
     * Fetches the user's check-in log and hands it to historyListener as a list of Outlet objects;
     * no dialog is shown.
     */
    public void loadCheckInHistory() {

        // Token-only request with the show-all flag true.
        ApiClient.getWithTokenOptionalShowAll(context, session.getToken(), "/promooutletuserlog/user", null,
                true, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        try {
                            // Every failure here, with or without a body, goes to onError.
                            if (historyListener != null) {
                                if (errorResponse != null) {
                                    historyListener.onError(errorResponse.getString("message"));
                                } else
                                    historyListener.onError("Data couldn't be fetched!");
                            }
                        } catch (JSONException e) {
                            if (historyListener != null)
                                historyListener.onError("Data couldn't be fetched!");
                        } catch (Exception e) {
                            if (historyListener != null)
                                historyListener.onError("Data couldn't be fetched!");
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            // Only a status_code of exactly 200 is accepted, as in submitCheckIn;
                            // other values go to onError below.
                            if (response.getInt("status_code") == 200) {
                                JSONArray json = response.getJSONArray("data");
                                List<Outlet> entries = new ArrayList<Outlet>();

                                if (json != null) {
                                    for (int x = 0; x < json.length(); x++) {
                                        JSONObject jo = json.getJSONObject(x);
                                        // Outlet fields carry log fields: id holds outlet.name,
                                        // name holds created, address holds comments, rating holds
                                        // jackpot_state as an int, imageUrl holds created_at.date
                                        // and category holds phone_number. Code reading these
                                        // entries has to use this mapping.
                                        Outlet entry = new Outlet();
                                        entry.setId(jo.getJSONObject("outlet").getString("name"));
                                        entry.setName(jo.getString("created"));
                                        entry.setAddress(jo.getString("comments"));
                                        entry.setRating(jo.getInt("jackpot_state"));
                                        entry.setImageUrl(jo.getJSONObject("created_at").getString("date"));
                                        entry.setCategory(jo.getString("phone_number"));

                                        // Any missing key throws JSONException, so the listener
                                        // gets onFailure and no partial list.
                                        entries.add(entry);
                                    }
                                }
                                // An empty data array delivers an empty list through onLoaded.
                                if (historyListener != null)
                                    historyListener.onLoaded(entries);

                            } else {
                                // A body status other than 200 reports the server message, or the
                                // fixed text when there is none.
                                try {
                                    if (historyListener != null) {
                                        historyListener.onError(response.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    if (historyListener != null)
                                        historyListener.onError("Data couldn't be fetched!");
                                } catch (Exception e) {
                                    if (historyListener != null)
                                        historyListener.onError("Data couldn't be fetched!");
                                }

                                return;
                            }
                        } catch (JSONException e) {
                            // Both exception paths report a fixed read-failure text through
                            // onFailure.
                            e.printStackTrace();

                            if (historyListener != null) {
                                historyListener.onFailure("Couldn't read history");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            if (historyListener != null) {
                                historyListener.onFailure("Couldn't read history");
                            }
                        }

                    }
                });

    }

    public void setLogoutListener(ActionCallback logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * Loads the monthly leaderboard: rows go to leaderboardListener, while every error and read
     * failure goes to historyListener. Along the way it refreshes the session's points and level
     * from the user's own row.
     */
    public void loadMonthLeaderboard() {

        // Token-only request with the show-all flag true.
        ApiClient.getWithTokenOptionalShowAll(context, session.getToken(), "/monthleaderboard", null,
                true, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        try {
                            // Errors for this request use historyListener, so that listener must
                            // be set for leaderboard errors to be seen.
                            if (historyListener != null) {
                                if (errorResponse != null) {
                                    historyListener.onError(errorResponse.getString("message"));
                                } else
                                    historyListener.onError("Data couldn't be fetched!");
                            }
                        } catch (JSONException e) {
                            if (historyListener != null)
                                historyListener.onError("Data couldn't be fetched!");
                        } catch (Exception e) {
                            if (historyListener != null)
                                historyListener.onError("Data couldn't be fetched!");
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            // Unlike loadCheckInHistory, this uses ApiClient.isSuccessCode rather
                            // than a strict 200 check.
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                JSONArray json = response.getJSONArray("data");
                                List<Filter2> rows = new ArrayList<Filter2>();

                                if (json != null) {
                                    for (int x = 0; x < json.length(); x++) {
                                        JSONObject jo = json.getJSONObject(x);
                                        Filter2 row = new Filter2();
                                        // Leaderboard rows reuse Filter2. key holds the user id,
                                        // label the name and points the monthly points.
                                        row.setKey(jo.getString("id"));
                                        row.setLabel(jo.getString("name"));
                                        // The row picture is the smaller thumb_url, not the full
                                        // url; a missing profile_picture object fails the whole
                                        // load.
                                        row.setPictureUrl(jo.getJSONObject("profile_picture").getString("thumb_url"));
                                        row.setLevel(jo.getString("level"));
                                        row.setPoints(jo.getString("monthly_points"));

                                        // For the row whose id equals the session user id, the
                                        // session points come from that row's point field, not
                                        // monthly_points. Example: with session id "42", the row
                                        // with id "42" sets points from point; other rows never
                                        // read point.
                                        if(jo.getString("id").equals(session.getUserId())){
                                            session.setPoints(jo.getString("point"));
                                            session.setLevel(jo.getString("level"));
                                        }

                                        rows.add(row);
                                    }
                                }
                                // The list is delivered even when empty; session updates from the
                                // matching row have already been made.
                                if (leaderboardListener != null)
                                    leaderboardListener.onLoaded(rows);

                            } else {
                                // A 2xx response whose body reports failure goes to
                                // historyListener.onError.
                                try {
                                    if (historyListener != null) {
                                        historyListener.onError(response.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    if (historyListener != null)
                                        historyListener.onError("Data couldn't be fetched!");
                                } catch (Exception e) {
                                    if (historyListener != null)
                                        historyListener.onError("Data couldn't be fetched!");
                                }

                                return;
                            }
                        } catch (JSONException e) {
                            // Any missing key fails the whole load and reports a fixed text to
                            // historyListener.onFailure; a session update made from an earlier row
                            // stays.
                            e.printStackTrace();

                            if (historyListener != null) {
                                historyListener.onFailure("Couldn't read history");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            if (historyListener != null) {
                                historyListener.onFailure("Couldn't read history");
                            }
                        }

                    }
                });

    }


    /**
     * Loads the overall leaderboard the same way as loadMonthLeaderboard: rows go to
     * leaderboardListener, and errors and read failures go to historyListener.
     */
    public void loadLeaderboard() {

        // Token-only request with the show-all flag true.
        ApiClient.getWithTokenOptionalShowAll(context, session.getToken(), "/leaderboard", null,
                true, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        try {
                            // As with the monthly board, failures are reported through
                            // historyListener.
                            if (historyListener != null) {
                                if (errorResponse != null) {
                                    historyListener.onError(errorResponse.getString("message"));
                                } else
                                    historyListener.onError("Data couldn't be fetched!");
                            }
                        } catch (JSONException e) {
                            if (historyListener != null)
                                historyListener.onError("Data couldn't be fetched!");
                        } catch (Exception e) {
                            if (historyListener != null)
                                historyListener.onError("Data couldn't be fetched!");
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            // Success is decided by ApiClient.isSuccessCode on the body's
                            // status_code.
                            if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                                JSONArray json = response.getJSONArray("data");
                                List<Filter2> rows = new ArrayList<Filter2>();

                                if (json != null) {
                                    for (int x = 0; x < json.length(); x++) {
                                        JSONObject jo = json.getJSONObject(x);
                                        Filter2 row = new Filter2();
                                        row.setKey(jo.getString("id"));
                                        row.setLabel(jo.getString("name"));
                                        // thumb_url is required on every row; a missing one fails
                                        // the whole load.
                                        row.setPictureUrl(jo.getJSONObject("profile_picture").getString("thumb_url"));
                                        row.setLevel(jo.getString("level"));
                                        // Here points holds the overall points, where the
                                        // monthly board uses monthly_points.
                                        row.setPoints(jo.getString("point"));

                                        // The user's own row refreshes the session points and
                                        // level; here the same point value also fills the row's
                                        // points.
                                        if(jo.getString("id").equals(session.getUserId())){
                                            session.setPoints(jo.getString("point"));
                                            session.setLevel(jo.getString("level"));
                                        }

                                        rows.add(row);
                                    }
                                }
                                // The list is delivered even when empty.
                                if (leaderboardListener != null)
                                    leaderboardListener.onLoaded(rows);

                            } else {
                                // A 2xx response whose body reports failure goes to
                                // historyListener.onError.
                                try {
                                    if (historyListener != null) {
                                        historyListener.onError(response.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    if (historyListener != null)
                                        historyListener.onError("Data couldn't be fetched!");
                                } catch (Exception e) {
                                    if (historyListener != null)
                                        historyListener.onError("Data couldn't be fetched!");
                                }

                                return;
                            }
                        } catch (JSONException e) {
                            // Any missing key fails the whole load with a fixed text through
                            // historyListener.onFailure.
                            e.printStackTrace();

                            if (historyListener != null) {
                                historyListener.onFailure("Couldn't read history");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            if (historyListener != null) {
                                historyListener.onFailure("Couldn't read history");
                            }
                        }

                    }
                });

    }
}
