/*
 * Keeps the signed-in user's session and profile fields in one private SharedPreferences file.
 * Each setter puts a single key and commits at once. Getters fall back to an empty string, false
 * or 0 when a key was never written. saveUser writes every profile field and the logged-in flag in
 * one commit. clearKeepingInstanceId signs the user out by wiping the file except for the last
 * instance id.
 */
package com.valrilia.www.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {
    private Context context;
    private SharedPreferences prefs;
    /**
     * One editor is created in the constructor and reused by every setter, so each commit also
     * writes any puts still pending on it.
     */
    private SharedPreferences.Editor editor;
    /**
     * Renaming the file, or any key below, leaves values saved under the old name unreadable.
     */
    private String prefsFileName = "user_data_for_valrilia";
    private String loggedInKey = "is_logged_in";
    private String tokenKey = "token";
    private String userIdKey = "user_id";
    private String loginByKey = "login_by";
    private String proPicKey = "propic";
    private String fullNameKey = "full_name";
    private String emailKey = "email";
    private String usernameKey = "username";
    private String dateOfBirthKey = "date_of_birth";
    private String mobileNoKey = "mobile_no";
    private String professionKey = "profession";
    private String genderKey = "gender";
    private String fbIdKey = "fb_id";
    private String lastInstanceIdKey = "last_instance_id";
    private String pointsKey = "points";
    private String levelKey = "level";

    public UserPreferences(Context context) {
        // Keeps the application context rather than the given one, so this object does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void setLastInstanceId(int lastInstanceId) {
        editor.putInt(lastInstanceIdKey, lastInstanceId);
        // commit writes to disk before returning, on the calling thread.
        editor.commit();
    }

    public void setToken(String token) {
        editor.putString(tokenKey, token);
        editor.commit();
    }

    /**
     * Points and level are stored as strings. The logged-in flag is set only here, so isLoggedIn
     * stays false until this runs.
     */
    public void saveUser(String token, String userId, String fullName, String email, String fbId, String proPic,
            String loginBy, String username, String dateOfBirth, String mobileNo, String profession, String gender,
            String points, String level) {
        editor.putBoolean(loggedInKey, true);
        editor.putString(tokenKey, token);
        editor.putString(userIdKey, userId);
        editor.putString(fullNameKey, fullName);
        editor.putString(emailKey, email);
        editor.putString(fbIdKey, fbId);
        editor.putString(usernameKey, username);
        editor.putString(dateOfBirthKey, dateOfBirth);
        editor.putString(mobileNoKey, mobileNo);
        editor.putString(professionKey, profession);
        editor.putString(genderKey, gender);
        editor.putString(proPicKey, proPic);
        editor.putString(loginByKey, loginBy);
        editor.putString(pointsKey, points);
        editor.putString(levelKey, level);
        editor.commit();
    }

    public boolean isLoggedIn() {
        // Returns false before any saveUser call and again after clearKeepingInstanceId.
        return prefs.getBoolean(loggedInKey, false);
    }

    public String getToken() {
        // Returns an empty string when no token is stored, not null.
        return prefs.getString(tokenKey, "");
    }

    public void setUserId(String userId) {
        editor.putString(userIdKey, userId);
        editor.commit();
    }

    public String getUserId() {
        return prefs.getString(userIdKey, "");
    }

    public void setFullName(String fullName) {
        editor.putString(fullNameKey, fullName);
        editor.commit();
    }

    public String getFullName() {
        return prefs.getString(fullNameKey, "");
    }

    public void setEmail(String email) {
        editor.putString(emailKey, email);
        editor.commit();
    }

    public String getEmail() {
        return prefs.getString(emailKey, "");
    }

    public void setUsername(String username) {
        editor.putString(usernameKey, username);
        editor.commit();
    }

    public String getUsername() {
        return prefs.getString(usernameKey, "");
    }

    public void setDateOfBirth(String dateOfBirth) {
        editor.putString(dateOfBirthKey, dateOfBirth);
        editor.commit();
    }

    public String getDateOfBirth() {
        return prefs.getString(dateOfBirthKey, "");
    }

    public void setMobileNo(String mobileNo) {
        editor.putString(mobileNoKey, mobileNo);
        editor.commit();
    }

    public String getMobileNo() {
        return prefs.getString(mobileNoKey, "");
    }

    public void setProfession(String profession) {
        editor.putString(professionKey, profession);
        editor.commit();
    }

    public String getProfession() {
        return prefs.getString(professionKey, "");
    }

    public void setGender(String gender) {
        editor.putString(genderKey, gender);
        editor.commit();
    }

    public String getGender() {
        return prefs.getString(genderKey, "");
    }

    public void setProPic(String proPic) {
        editor.putString(proPicKey, proPic);
        editor.commit();
    }

    public String getProPic() {
        return prefs.getString(proPicKey, "");
    }

    public void setPoints(String points) {
        editor.putString(pointsKey, points);
        editor.commit();
    }
    public void setLevel(String level) {
        editor.putString(levelKey, level);
        editor.commit();
    }

    public boolean isLoginByDefault() {
        // A missing login_by key counts as the default because the fallback is "1". Only the exact
        // string "1" matches, so a stored "2" returns false.
        return prefs.getString(loginByKey, "1").equals("1");
    }

    public int getLastInstanceId() {
        // Returns 0 if no instance id was ever stored.
        return prefs.getInt(lastInstanceIdKey, 0);
    }

    public String getPoints() {
        return prefs.getString(pointsKey, "");
    }

    public String getLevel() {
        return prefs.getString(levelKey, "");
    }

    /**
     * The id is read before clear because clear drops every key. On commit the editor applies
     * clear before the puts, so the re-put id survives. For example, with id 7 stored, only
     * last_instance_id=7 remains and isLoggedIn turns false.
     */
    public void clearKeepingInstanceId() {
        int instanceId = 0;
        instanceId = prefs.getInt(lastInstanceIdKey, 0);
        editor.clear();
        editor.putInt(lastInstanceIdKey, instanceId);
        editor.commit();
    }
}
