/*
 * Wraps one private SharedPreferences file of cached app data: raw suggestion JSON, featured lists
 * as JSON strings, a recent-search history, a badge count and gift-card purchase fields. Every
 * setter writes through the one editor created in the constructor. Most setters commit
 * synchronously, while clearGiftCardData applies asynchronously. getLocations parses the JSON
 * saved by setSuggestionData, and addRecentSearch reads, trims and rewrites the history as Gson
 * JSON.
 */
package com.valrilia.www.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrilia.www.models.Category;
import com.valrilia.www.models.Suggestion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionStore {
    Context context;
    /**
     * These strings are the stored file and key names, so renaming one loses access to values
     * already saved under the old name.
     */
    String prefsName = "suggestion_data_for_valrilia",
            suggestionDataKey = "suggestiondata",
            featuredRestaurantsKey = "featured_restaurants",
            featuredCollectionsKey = "featured_collections",
            featuredNewsKey = "featured_news",
            keyHistoryKey = "keyhistory",
            appEntryCountKey = "appentrycount",
            appBadgeCountKey = "app_badge_count",
            giftCardTypeKey = "gift_card_type",
            giftAmountKey = "gift_amount",
            deliveryAddressKey = "delivery_address";

    SharedPreferences prefs;
    /**
     * One editor is shared by every setter; each put is followed by its own commit or apply.
     */
    SharedPreferences.Editor editor;

    public SuggestionStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * Reads the cached suggestion JSON under data.locations into categories: name as label, id as
     * id. With nothing stored, or with malformed data, the exception is caught and the
     * list comes back empty or with the entries read so far.
     */
    public ArrayList<Category> getLocations() {
        ArrayList<Category> locations = new ArrayList<>();

        try {
            // Expected shape example: {"data":{"locations":[{"name":"X","id":"7"}]}} yields one
            // Category with label X and id 7.
            JSONObject suggestionJson = new JSONObject(prefs.getString(suggestionDataKey, null));
            JSONArray cityArray = suggestionJson.getJSONObject("data").getJSONArray("locations");

            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject cityObject = cityArray.getJSONObject(i);
                Category category = new Category();
                category.setLabel(cityObject.getString("name"));
                // The id is read as a string and parsed, so a numeric or digit-string JSON id both
                // work. A non-numeric id throws NumberFormatException, which the generic catch
                // handles.
                category.setId(Integer.valueOf(cityObject.getString("id")));
                locations.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locations;

    }

    public void setAppBadgeCount(int appBadgeCount) {
        editor.putInt(appBadgeCountKey, appBadgeCount);
        editor.commit();
    }

    public void addRecentSearch(Suggestion suggestion) {
        ArrayList<Suggestion> oldSearches = getRecentSearches();
        // keep at most five entries, dropping the oldest
        if (!oldSearches.isEmpty() && oldSearches.size() >= 5) {
            oldSearches.remove(0);
        }
        oldSearches.add(suggestion);
        String suggestions = new Gson().toJson(oldSearches);
        editor.putString(keyHistoryKey, suggestions);
        editor.commit();
    }

    public void setSuggestionData(String suggestionData) {
        editor.putString(suggestionDataKey, suggestionData);
        editor.commit();
    }

    public String getFeaturedRestaurants() {
        // The "[]" default lets callers parse an empty JSON array when nothing is cached.
        return prefs.getString(featuredRestaurantsKey, "[]");
    }

    public void setFeaturedRestaurants(String featuredRestaurants) {
        editor.putString(featuredRestaurantsKey, featuredRestaurants);
        editor.commit();
    }

    public String getFeaturedCollections() {
        return prefs.getString(featuredCollectionsKey, "[]");
    }

    public void setFeaturedCollections(String featuredCollections) {
        editor.putString(featuredCollectionsKey, featuredCollections);
        editor.commit();
    }

    public String getFeaturedNews() {
        return prefs.getString(featuredNewsKey, "[]");
    }

    public void setFeaturedNews(String featuredNews) {
        editor.putString(featuredNewsKey, featuredNews);
        editor.commit();
    }

    public ArrayList<Suggestion> getRecentSearches() {
        Gson gson = new Gson();
        ArrayList<Suggestion> recentSuggestions;
        String suggestionsJson = prefs.getString(keyHistoryKey, null);
        if (suggestionsJson == null) {
            recentSuggestions = new ArrayList<>();
        } else {
            // Gson rebuilds the list in stored order, oldest first, which addRecentSearch relies
            // on when it removes index 0.
            recentSuggestions = gson.fromJson(suggestionsJson, new TypeToken<ArrayList<Suggestion>>() {
            }.getType());
        }
        return recentSuggestions;
    }

    public void setGiftCardType(String giftCardType) {
        editor.putString(giftCardTypeKey, giftCardType);
        editor.commit();
    }

    public int getAppBadgeCount() {
        // Returns 0 when no count has been stored.
        return prefs.getInt(appBadgeCountKey, 0);
    }

    public void setDeliveryAddress(String deliveryAddress) {
        editor.putString(deliveryAddressKey, deliveryAddress);
        editor.commit();
    }

    public void clearGiftCardData() {
        editor.remove(giftCardTypeKey);
        editor.remove(giftAmountKey);
        editor.remove(deliveryAddressKey);
        // apply updates the in-memory values at once and writes to disk in the background, unlike
        // the blocking commit used by the setters.
        editor.apply();
    }

    public void setGiftAmount(String giftAmount) {
        editor.putString(giftAmountKey, giftAmount);
        editor.commit();
    }
}
