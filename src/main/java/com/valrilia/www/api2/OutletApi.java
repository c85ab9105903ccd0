/*
 * Wraps the outlet endpoints. Each load or search method sends one asynchronous request through
 * ApiClient with the session token. Its JsonHttpResponseHandler then turns the JSON body into
 * lists of Category, Suggestion or Venue, with Offer entries on each Venue. Results go to four
 * listener fields that callers set through the setters: categories, suggestions and collections
 * each have their own, and the other five loaders share outletListener. Every handler sorts
 * outcomes the same way: an accepted status_code is parsed, any other status_code gives onError
 * with the server message, a JSONException while parsing gives onFailure, and an HTTP failure
 * gives onError.
 */
package com.valrilia.www.api2;

import android.content.Context;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.valrilia.www.api.ApiClient;
import com.valrilia.www.callbacks.DetailCallback;
import com.valrilia.www.callbacks.OptionsCallback;
import com.valrilia.www.callbacks.OutletsCallback;
import com.valrilia.www.callbacks.PagedCallback;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.models.Category;
import com.valrilia.www.models.Offer;
import com.valrilia.www.models.Suggestion;
import com.valrilia.www.models.Venue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state, only listeners, the context and the preferences helper. Two loads
 * running at once that share a listener both report to it, in whatever order their asynchronous
 * responses arrive.
 */
public class OutletApi {
    /**
     * Read only by the loadSuggestions handler, which passes it a Suggestion list and a more-pages
     * flag through onLoaded, or a message through onError or onFailure.
     */
    private OutletsCallback suggestionListener;
    /**
     * Shared by loadNearbyOutlets, loadOutletsByLocation, loadOutletsByTag, searchOutlets and
     * loadOutletsByEntity. All five call the same onPageLoaded(places, total, hasMore), with no
     * marker of which load produced the page.
     */
    private PagedCallback outletListener;
    /**
     * Read only by loadOutletsByCollection, whose onLoaded also carries the collection title,
     * subtitle and url, and a total kept as text.
     */
    private DetailCallback collectionListener;
    /**
     * Read only by loadCategories, which hands it the whole tag list in one onLoaded call.
     */
    private OptionsCallback categoryListener;
    /**
     * Passed on to every ApiClient call, and used once to build the preferences helper.
     */
    private Context context;
    /**
     * Built once in the constructor. getToken is called anew in each load method rather than being
     * stored here.
     */
    private UserPreferences session;

    /**
     * No listener is set here. Handlers read a listener field only when their response arrives, so
     * a setter called after a load starts but before the reply still receives that result.
     */
    public OutletApi(Context context) {
        this.context = context;
        this.session = new UserPreferences(this.context);
    }

    /**
     * Requests /tag with the token. In the reply, data must be a plain array of objects, each
     * carrying id and name.
     */
    public void loadCategories(){
        ApiClient.getWithTokenOptionalShowAll(context, session.getToken(), "/tag", null, true, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    // status_code is read from the JSON body, not from the HTTP status. A 200
                    // reply whose body holds a rejected status_code takes the else branch. A body
                    // without status_code throws JSONException and ends in onFailure.
                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        List<Category> items = new ArrayList<Category>();
                        // Here data is an array. For the outlet loaders it is an object that wraps
                        // items, so a reply of the wrong shape surfaces as onFailure.
                        JSONArray data = response.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObj = data.getJSONObject(i);

                            Category obj = new Category();
                            // The tag id must be an integer string, and it is stored through
                            // setId. A non-numeric id throws NumberFormatException, which lands
                            // in the generic catch and reports onFailure for the whole list.
                            obj.setId(Integer.parseInt(dataObj.getString("id")));
                            // name is required as well. One tag without it discards the entire
                            // list.
                            obj.setLabel(dataObj.getString("name"));

                            items.add(obj);
                        }

                        // One callback for the whole list, made only after every tag has parsed.
                        // An empty data array still calls onLoaded, with an empty list.
                        if (categoryListener != null)
                            categoryListener.onLoaded(items);

                    } else {
                        // The nested try stops a missing message from escaping: a JSONException
                        // from getString falls back to the fixed text. The Exception catch also
                        // covers a RuntimeException thrown by the listener's own onError, which
                        // then gets a second onError call with the fixed text.
                        try {
                            if (categoryListener != null) categoryListener.onError(response.getString("message"));
                        } catch (JSONException e) {
                            if (categoryListener != null) categoryListener.onError("Data couldn't be fetched!");
                        } catch (Exception e) {
                            if (categoryListener != null) categoryListener.onError("Data couldn't be fetched!");
                        }
                    }
                } catch (JSONException e) {
                    // Both catches send the same onFailure text. A RuntimeException thrown inside
                    // the listener's onLoaded also lands here, so callers cannot tell it apart
                    // from a missing JSON field.
                    e.printStackTrace();

                    if (categoryListener != null) categoryListener.onFailure("Couldn't read history");
                } catch (Exception e) {
                    e.printStackTrace();

                    if (categoryListener != null) categoryListener.onFailure("Couldn't read history");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    // The else binds to the inner if. With a listener set, a null errorResponse
                    // gives the fixed text. With no listener, nothing runs at all.
                    if (categoryListener != null) if (errorResponse != null) categoryListener.onError(errorResponse.getString("message"));
                    else categoryListener.onError("Data couldn't be fetched!");

                } catch (JSONException e) {
                    if (categoryListener != null) categoryListener.onError("Data couldn't be fetched!");
                } catch (Exception e) {
                    if (categoryListener != null) categoryListener.onError("Data couldn't be fetched!");
                }
            }
        });
    }

    /**
     * Replaces any earlier collection listener. Whichever listener is set when the response
     * arrives receives it, and null silences it.
     */
    public void setCollectionListener(DetailCallback callback){
        collectionListener = callback;
    }

    /**
     * Same replace-and-read-late rule, for the listener shared by the five paged outlet loaders.
     */
    public void setOutletListener(PagedCallback callback){
        outletListener = callback;
    }

    /**
     * Listener for loadSuggestions results, including the empty list given for a "Not found!"
     * reply.
     */
    public void setSuggestionListener(OutletsCallback callback){
        suggestionListener = callback;
    }

    /**
     * Listener for loadCategories results.
     */
    public void setCategoryListener(OptionsCallback callback){
        categoryListener = callback;
    }

    /**
     * Loads one page of outlets near the coordinates from /outlet/nearby, sorted by sortType and
     * sortKey. opensOnly is not sent with the request: it filters the parsed page here, and the
     * reported total is a countdown from 30, not a server value.
     */
    public void loadNearbyOutlets(Double latitude, Double longitude, int page, String sortType, String sortKey, boolean opensOnly) {
        ApiClient.searchPaged(context, session.getToken(), "/outlet/nearby", "", "", latitude, longitude, String.valueOf(page), null, sortType, sortKey, "", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        // has_more_page holds the server's flag. has_more_pages is the value
                        // reported after the page cap below. Example: current_page 3 with a server
                        // flag of true reports false; current_page 2 passes the server flag
                        // through.
                        boolean has_more_page = response.getJSONObject("data").getBoolean("has_more_pages");
                        boolean has_more_pages;

                        // No further pages are offered once past the second page
                        if (response.getJSONObject("data").getInt("current_page") > 2) has_more_pages = false;
                        else has_more_pages = has_more_page;

                        // items is read from the data object. A missing items key throws and sends
                        // the page to onFailure.
                        JSONArray data = response.getJSONObject("data").getJSONArray("items");
                        List<Venue> places = new ArrayList<Venue>();
                        // Counts down for every closed outlet that is skipped
                        int total = 30;

                        // Each outlet is parsed completely before the opensOnly filter decides
                        // whether to keep it. A closed outlet with a malformed field still fails
                        // the whole page.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObj = data.getJSONObject(i);

                            Venue obj = new Venue();
                            // url is the outlet's web page address and cover.url its cover
                            // image. Every loader here fills a Venue the same way.
                            obj.setId(dataObj.getString("id"));
                            // name, url, location, address, cover.url, latitude and longitude are
                            // all required. getString, getJSONObject and getDouble throw
                            // JSONException on an absent key, and one such outlet turns the entire
                            // page into onFailure.
                            obj.setName(dataObj.getString("name"));
                            obj.setPageUrl(dataObj.getString("url"));
                            obj.setLocation(dataObj.getString("location"));
                            obj.setAddress(dataObj.getString("address"));
                            obj.setCoverImageUrl(dataObj.getJSONObject("cover").getString("url"));
                            obj.setLatitude(dataObj.getDouble("latitude"));
                            obj.setLongitude(dataObj.getDouble("longitude"));

                            // isNull is true both for a JSON null and for an absent key, so either
                            // stores the literal text "null". Any other value is stored in its
                            // text form: a numeric rating of 4.5 becomes "4.5".
                            if (!dataObj.isNull("rating")) obj.setRating(dataObj.getString("rating"));
                            else obj.setRating("null");

                            // price_range follows the same rule: null or absent becomes the text
                            // "null".
                            if (!dataObj.isNull("price_range")) obj.setPriceRange(dataObj.getString("price_range"));
                            else obj.setPriceRange("null");

                            // has() guards only the copy into setOpenStatus. The opensOnly check
                            // further down reads is_open again without this guard.
                            if (dataObj.has("is_open")) {
                                // When is_open is absent, setOpenStatus is not called, and the
                                // Venue keeps whatever open status it starts with.
                                if (dataObj.getString("is_open") != null)
                                    obj.setOpenStatus(dataObj.getString("is_open"));
                            }

                            // The outlet type is the first entry of tags.group.type. An empty
                            // array, or a missing tags, group or type key, throws JSONException
                            // and fails the page.
                            obj.setType(dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("type").getString(0));

                            // primarySpeciality must exist as an array, though it may be empty.
                            // Its entries are joined with " | ".
                            JSONArray hoursObj = dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("primarySpeciality");
                            String hours = "";

                            for (int j = 0; j < hoursObj.length(); j++) {
                                hours += hoursObj.getString(j) + " | ";
                            }

                            // The loop leaves a trailing " | " that this cut removes. For
                            // ["Pizza","Pasta"] the loop builds "Pizza | Pasta | " and the cut
                            // gives "Pizza | Pasta". An empty array gives an empty text.
                            obj.setSpecialities(hours.isEmpty() ? hours : hours.substring(0, (hours.length() - 3)));

                            List<Offer> offers = new ArrayList<Offer>();

                            // A JSON null or an absent offers key both leave the list empty.
                            // setOffers is called either way, so every Venue from this loader gets
                            // a list.
                            if (!dataObj.isNull("offers")) {
                                JSONArray offersObj = dataObj.getJSONArray("offers");

                                if (offersObj.length() > 0) {
                                    for (int j = 0; j < offersObj.length(); j++) {
                                        // Each offer needs title, description and
                                        // company.logo.url, and any one missing fails the page. No
                                        // offer state is checked here, so every listed offer is
                                        // kept.
                                        offers.add(new Offer(offersObj.getJSONObject(j).getString("title"), offersObj.getJSONObject(j).getString("description"), offersObj.getJSONObject(j).getJSONObject("company").getJSONObject("logo").getString("url")));
                                    }
                                }
                            }

                            obj.setOffers(offers);

                            // With opensOnly, only outlets whose is_open text is exactly "open"
                            // are kept. Any other text, such as "closed" or "Open", drops the
                            // outlet and lowers total by one. Example: 10 outlets with 4 not open
                            // report 6 places and total 26.
                            if (opensOnly) {
                                if (dataObj.getString("is_open").equals("open")) {
                                    places.add(obj);
                                } else {
                                    total--;
                                }
                            } else {
                                places.add(obj);
                            }
                        }

                        // total restarts at 30 on every call, so it reflects only this page's
                        // skips. When nothing was skipped the listener receives 30, whatever the
                        // page size.
                        if (outletListener != null)
                            outletListener.onPageLoaded(places, total, has_more_pages);

                    } else {
                        // A rejected status_code reports onError with the server's message. The
                        // fixed text is used instead when message is missing or when the
                        // listener's onError throws.
                        try {
                            if (outletListener != null) outletListener.onError(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here. A RuntimeException from parsing, or from
                    // the listener's onPageLoaded, is not handled by this handler.
                    e.printStackTrace();
                    if (outletListener != null) outletListener.onFailure("Couldn't read nearby restaurants");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    // As in loadCategories, the else pairs with the inner if. The fallback for a
                    // null errorResponse is worded differently from the one used when message is
                    // missing.
                    if (outletListener != null) if (errorResponse != null) outletListener.onError(errorResponse.getString("message"));
                    else outletListener.onError("Couldn't read search data!");
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                } catch (Exception e) {
                    e.printStackTrace();

                    if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                }
            }
        });

    }

    /**
     * Loads one page of outlets for a location. The id goes to searchPagedFiltered as its own
     * argument, next to a path containing ID. No sort is sent and no client filter runs.
     */
    public void loadOutletsByLocation(String locationId, Double latitude, Double longitude, int page) {
        ApiClient.searchPagedFiltered(context, locationId, session.getToken(), "/location/ID/outlets", "", "", latitude, longitude, "", String.valueOf(page), null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        // total and has_more_pages come straight from data, and both are required.
                        // A reply without total fails with onFailure even when items would parse.
                        int total = response.getJSONObject("data").getInt("total");
                        boolean has_more_pages = response.getJSONObject("data").getBoolean("has_more_pages");
                        JSONArray data = response.getJSONObject("data").getJSONArray("items");
                        List<Venue> places = new ArrayList<Venue>();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObj = data.getJSONObject(i);

                            Venue obj = new Venue();
                            obj.setId(dataObj.getString("id"));
                            obj.setName(dataObj.getString("name"));
                            obj.setPageUrl(dataObj.getString("url"));
                            obj.setLocation(dataObj.getString("location"));
                            obj.setAddress(dataObj.getString("address"));
                            obj.setCoverImageUrl(dataObj.getJSONObject("cover").getString("url"));
                            obj.setLatitude(dataObj.getDouble("latitude"));
                            obj.setLongitude(dataObj.getDouble("longitude"));

                            if (!dataObj.isNull("price_range")) obj.setPriceRange(dataObj.getString("price_range"));
                            else obj.setPriceRange("null");

                            if (!dataObj.isNull("rating")) obj.setRating(dataObj.getString("rating"));
                            else obj.setRating("null");

                            // The guarded copy is the same as in loadNearbyOutlets. This loader
                            // has no open filter, so a missing is_open only leaves the open status
                            // unset.
                            if (dataObj.has("is_open")) {
                                if (dataObj.getString("is_open") != null)
                                    obj.setOpenStatus(dataObj.getString("is_open"));
                            }

                            // Same required first entry of tags.group.type as above; an empty
                            // array fails the page.
                            obj.setType(dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("type").getString(0));

                            JSONArray hoursObj = dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("primarySpeciality");
                            String hours = "";

                            for (int j = 0; j < hoursObj.length(); j++) {
                                hours += hoursObj.getString(j) + " | ";
                            }

                            // Same trailing-separator cut as in loadNearbyOutlets.
                            obj.setSpecialities(hours.isEmpty() ? hours : hours.substring(0, (hours.length() - 3)));

                            List<Offer> offers = new ArrayList<Offer>();

                            if (!dataObj.isNull("offers")) {
                                JSONArray offersObj = dataObj.getJSONArray("offers");

                                if (offersObj.length() > 0) {
                                    for (int j = 0; j < offersObj.length(); j++) {
                                        offers.add(new Offer(offersObj.getJSONObject(j).getString("title"), offersObj.getJSONObject(j).getString("description"), offersObj.getJSONObject(j).getJSONObject("company").getJSONObject("logo").getString("url")));
                                    }
                                }
                            }

                            obj.setOffers(offers);

                            // Every parsed outlet is added, so places has the same length as items
                            // unless parsing threw first.
                            places.add(obj);
                        }

                        // Called once per successfully parsed page, after all items. A page that
                        // fails partway delivers only onFailure, never a partial list.
                        if (outletListener != null)
                            outletListener.onPageLoaded(places, total, has_more_pages);

                    } else {
                        try {
                            if (outletListener != null) outletListener.onError(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                        }
                    }
                } catch (JSONException e) {
                    // Reached when status_code, total, has_more_pages, items or any required
                    // outlet field is missing or has the wrong JSON type.
                    e.printStackTrace();
                    if (outletListener != null) outletListener.onFailure("Couldn't read nearby restaurants");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    if (outletListener != null) if (errorResponse != null) outletListener.onError(errorResponse.getString("message"));
                    else outletListener.onError("Couldn't get nearby restaurants!");
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                } catch (Exception e) {
                    e.printStackTrace();

                    if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                }
            }
        });
    }

    /**
     * Fetches suggestions for query and type from /find and sends the page number. The reply
     * carries no paging block, so the more-pages flag is derived from the size of this page.
     */
    public void loadSuggestions(String query,String type, Double latitude, Double longitude, int page){
        ApiClient.searchPaged(context, session.getToken(), "/find", query, type, latitude, longitude, String.valueOf(page), null, "", "", "", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        JSONArray data = response.getJSONArray("data");
                        List<Suggestion> suggestions = new ArrayList<Suggestion>();
                        boolean has_more_pages = false;

                        // Any non-empty page reports true. A caller that keeps paging while the
                        // flag is true stops only at an empty page or a "Not found!" reply.
                        // Example: pages 1 and 2 with 5 entries each report true, and an empty
                        // page 3 reports false.
                        if (data.length() > 0) has_more_pages = true;

                        for (int i =0; i < data.length(); i++){
                            JSONObject dataObj  = data.getJSONObject(i);

                            Suggestion obj = new Suggestion();
                            // Each suggestion needs id, component, text and alt_text. component
                            // becomes the type, text the name and alt_text the label.
                            obj.setId(data.getJSONObject(i).getString("id"));
                            obj.setType(data.getJSONObject(i).getString("component"));
                            obj.setName(data.getJSONObject(i).getString("text"));
                            obj.setLabel(data.getJSONObject(i).getString("alt_text"));
                            // The method's query is stored on every suggestion, so a listener can
                            // match results to the text that produced them.
                            obj.setQuery(query);

                            suggestions.add(obj);
                        }

                        if (suggestionListener != null)
                            suggestionListener.onLoaded(suggestions,has_more_pages);

                    } else {
                        try {
                            if (suggestionListener != null) {
                                // The exact message "Not found!" is treated as an empty result,
                                // not an error. The comparison is case-sensitive, so any other
                                // wording reaches onError.
                                if (response.getString("message").equals("Not found!")) {
                                    ArrayList<Suggestion> emptyList = new ArrayList<Suggestion>();

                                    suggestionListener.onLoaded(emptyList, false);
                                } else {
                                    suggestionListener.onError(response.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (suggestionListener != null) suggestionListener.onError("Couldn't read suggestion data!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (suggestionListener != null) suggestionListener.onError("Couldn't read suggestion data!");
                        }
                    }
                } catch (JSONException e) {
                    // Outer catch: onFailure is sent only for JSON errors in status_code, data or
                    // an item's four fields.
                    e.printStackTrace();
                    if (suggestionListener != null) suggestionListener.onFailure("Couldn't read suggestion data!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    if (suggestionListener != null) {
                        if (errorResponse != null) {
                            // The same "Not found!" mapping applies to HTTP failures. An error
                            // body with that message gives onLoaded with an empty list and false.
                            if (errorResponse.getString("message").equals("Not found!")) {
                                ArrayList<Suggestion> emptyList = new ArrayList<Suggestion>();

                                suggestionListener.onLoaded(emptyList, false);
                            } else {
                                suggestionListener.onError(errorResponse.getString("message"));
                            }
                        } else {
                            suggestionListener.onError("Couldn't read suggestion data!");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (suggestionListener != null) suggestionListener.onError("Couldn't read suggestion data!");
                } catch (Exception e) {
                    e.printStackTrace();

                    if (suggestionListener != null) suggestionListener.onError("Couldn't read suggestion data!");
                }
            }
        });
    }

    /**
     * Loads one page of outlets carrying tagId, sorted by sortType and sortKey. opensOnly is
     * declared final so the anonymous handler can copy it. It filters the parsed page only and is
     * not sent.
     */
    public void loadOutletsByTag(String tagId, String sortType, Double latitude, Double longitude, String sortKey, int page, final boolean opensOnly){
        ApiClient.searchPagedFiltered(context, tagId, session.getToken(), "/tag/ID/outlets", "", sortType, latitude, longitude, sortKey, String.valueOf(page), null, new JsonHttpResponseHandler() {
            // This copy is fixed when the handler is created. Each call builds its own handler, so
            // concurrent loads keep separate flags.
            boolean onlyOpens = opensOnly;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        // total starts at the server's data.total and drops by one for each outlet
                        // skipped on this page. Skips on earlier pages are not remembered.
                        // Example: total 40 with 3 closed outlets here reports 37, and the next
                        // page again starts from the server's value.
                        int total = response.getJSONObject("data").getInt("total");
                        boolean has_more_pages = response.getJSONObject("data").getBoolean("has_more_pages");
                        JSONArray data = response.getJSONObject("data").getJSONArray("items");
                        List<Venue> places = new ArrayList<Venue>();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObj = data.getJSONObject(i);
                            Venue obj = new Venue();

                            obj.setId(dataObj.getString("id"));
                            obj.setName(dataObj.getString("name"));
                            obj.setPageUrl(dataObj.getString("url"));
                            obj.setLocation(dataObj.getString("location"));
                            obj.setAddress(dataObj.getString("address"));
                            obj.setCoverImageUrl(dataObj.getJSONObject("cover").getString("url"));
                            obj.setLatitude(dataObj.getDouble("latitude"));
                            obj.setLongitude(dataObj.getDouble("longitude"));

                            if (!dataObj.isNull("price_range")) obj.setPriceRange(dataObj.getString("price_range"));
                            else obj.setPriceRange("null");

                            if (!dataObj.isNull("rating")) obj.setRating(dataObj.getString("rating"));
                            else obj.setRating("null");

                            // A guarded copy only. The onlyOpens filter below reads is_open again
                            // without a has check, so with onlyOpens a missing is_open throws and
                            // fails the page.
                            if (dataObj.has("is_open")) {
                                if (dataObj.getString("is_open") != null)
                                    obj.setOpenStatus(dataObj.getString("is_open"));
                            }

                            obj.setType(dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("type").getString(0));

                            JSONArray hoursObj = dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("primarySpeciality");
                            String hours = "";

                            for (int j = 0; j < hoursObj.length(); j++) {
                                hours += hoursObj.getString(j) + " | ";
                            }

                            // Same trailing-separator cut as in loadNearbyOutlets.
                            obj.setSpecialities(hours.isEmpty() ? hours : hours.substring(0, (hours.length() - 3)));

                            List<Offer> offers = new ArrayList<Offer>();

                            if (!dataObj.isNull("offers")) {
                                JSONArray offersObj = dataObj.getJSONArray("offers");

                                if (offersObj.length() > 0) {
                                    for (int j = 0; j < offersObj.length(); j++) {
                                        offers.add(new Offer(offersObj.getJSONObject(j).getString("title"), offersObj.getJSONObject(j).getString("description"), offersObj.getJSONObject(j).getJSONObject("company").getJSONObject("logo").getString("url")));
                                    }
                                }
                            }

                            obj.setOffers(offers);

                            // Keeps only outlets whose is_open is exactly "open". With onlyOpens
                            // false, every outlet is kept and total passes through unchanged.
                            if (onlyOpens) {
                                if (dataObj.getString("is_open").equals("open")) {
                                    places.add(obj);
                                } else {
                                    total = total - 1;
                                }
                            } else {
                                places.add(obj);
                            }
                        }

                        // total here is the server count minus this page's skips, and
                        // has_more_pages is the server's flag with no page cap.
                        if (outletListener != null)
                            outletListener.onPageLoaded(places, total, has_more_pages);

                    } else {
                        try {
                            if (outletListener != null) outletListener.onError(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (outletListener != null) outletListener.onFailure("Couldn't read nearby restaurants");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    if (outletListener != null) if (errorResponse != null) outletListener.onError(errorResponse.getString("message"));
                    else outletListener.onError("Couldn't get nearby restaurants!");
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                } catch (Exception e) {
                    e.printStackTrace();

                    if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                }
            }
        });
    }

    /**
     * Loads one page of a collection's outlets through searchNearbyPaged, with collectionId passed
     * beside a path containing ID. The result goes to collectionListener together with the
     * collection's title, subtitle and url.
     */
    public void loadOutletsByCollection(String collectionId, Double latitude, Double longitude, final int page){
        ApiClient.searchNearbyPaged(context, collectionId, session.getToken(), "/collection/ID/outlets", "", "", latitude, longitude, String.valueOf(page), null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        // total is read as text and handed to onLoaded as text, unlike the int
                        // totals of the other loaders.
                        String total = response.getJSONObject("data").getString("total");
                        boolean has_more_pages = response.getJSONObject("data").getBoolean("has_more_pages");
                        JSONArray data = response.getJSONObject("data").getJSONArray("items");
                        List<Venue> places = new ArrayList<Venue>();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObj = data.getJSONObject(i);

                            Venue obj = new Venue();
                            obj.setId(dataObj.getString("id"));
                            obj.setName(dataObj.getString("name"));
                            obj.setPageUrl(dataObj.getString("url"));
                            obj.setLocation(dataObj.getString("location"));
                            obj.setAddress(dataObj.getString("address"));
                            obj.setCoverImageUrl(dataObj.getJSONObject("cover").getString("url"));
                            obj.setLatitude(dataObj.getDouble("latitude"));
                            obj.setLongitude(dataObj.getDouble("longitude"));

                            // is_open is read without a has check here. When it is absent,
                            // getString throws JSONException and the page reports onFailure.
                            if (dataObj.getString("is_open") != null) obj.setOpenStatus(dataObj.getString("is_open"));

                            if (!dataObj.isNull("price_range")) obj.setPriceRange(dataObj.getString("price_range"));
                            else obj.setPriceRange("null");

                            if (!dataObj.isNull("rating")) obj.setRating(dataObj.getString("rating"));
                            else obj.setRating("null");

                            obj.setType(dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("type").getString(0));

                            JSONArray hoursObj = dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("primarySpeciality");
                            String hours = "";

                            for (int j = 0; j < hoursObj.length(); j++) {
                                hours = hours + hoursObj.getString(j) + " | ";
                            }

                            // Same trailing-separator cut as in loadNearbyOutlets.
                            obj.setSpecialities(hours.isEmpty() ? hours : hours.substring(0, (hours.length() - 3)));

                            List<Offer> offers = new ArrayList<Offer>();

                            if (!dataObj.isNull("offers")) {
                                JSONArray offersObj = dataObj.getJSONArray("offers");

                                if (offersObj.length() > 0) {
                                    for (int j = 0; j < offersObj.length(); j++) {
                                        // The Offer is built before its state is read. A missing
                                        // title, description or logo url fails the page even for
                                        // an inactive offer, and a missing state key also throws
                                        // in getBoolean.
                                        Offer offer = new Offer(offersObj.getJSONObject(j).getString("title"), offersObj.getJSONObject(j).getString("description"), offersObj.getJSONObject(j).getJSONObject("company").getJSONObject("logo").getString("url"));

                                        // Only active offers are kept
                                        if (offersObj.getJSONObject(j).getBoolean("state")) offers.add(offer);
                                    }
                                }
                            }

                            obj.setOffers(offers);

                            // No open-status filter here: every parsed outlet is added.
                            places.add(obj);
                        }

                        // The collection header is read only when a listener is set. A missing
                        // data.collection, or a missing title, subtitle or url, then throws, and
                        // onFailure replaces the page. An empty items array still needs the
                        // header.
                        if (collectionListener != null)
                            collectionListener.onLoaded(response.getJSONObject("data").getJSONObject("collection").getString("title"), response.getJSONObject("data").getJSONObject("collection").getString("subtitle"), response.getJSONObject("data").getJSONObject("collection").getString("url"), places, total, has_more_pages);

                    } else {
                        try {
                            if (collectionListener != null) collectionListener.onError(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (collectionListener != null) collectionListener.onError("Restaurant data couldn't be fetched!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (collectionListener != null) collectionListener.onError("Restaurant data couldn't be fetched!");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (collectionListener != null) collectionListener.onFailure("Couldn't read collection data");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    if (collectionListener != null) if (errorResponse != null) collectionListener.onError(errorResponse.getString("message"));
                    else collectionListener.onError("Restaurant data couldn't be fetched!");

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (collectionListener != null) collectionListener.onError("Restaurant data couldn't be fetched!");
                } catch (Exception e) {
                    e.printStackTrace();

                    if (collectionListener != null) collectionListener.onError("Restaurant data couldn't be fetched!");
                }
            }
        });
    }

    /**
     * Runs an outlet search on /find/outlets with query, type and page. The reply has the same
     * data block as the other paged loaders: total, has_more_pages and items.
     */
    public void searchOutlets(String query, String type, Double latitude, Double longitude, int page){
        ApiClient.searchPaged(context, session.getToken(), "/find/outlets", query, type, latitude, longitude, String.valueOf(page), null, "", "", "", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        // All three data fields are required. A search reply without total fails
                        // with onFailure even when items is present.
                        int total = response.getJSONObject("data").getInt("total");
                        boolean has_more_pages = response.getJSONObject("data").getBoolean("has_more_pages");
                        JSONArray data = response.getJSONObject("data").getJSONArray("items");
                        List<Venue> places = new ArrayList<Venue>();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObj = data.getJSONObject(i);
                            Venue obj = new Venue();
                            obj.setId(dataObj.getString("id"));
                            obj.setName(dataObj.getString("name"));
                            obj.setPageUrl(dataObj.getString("url"));
                            obj.setLocation(dataObj.getString("location"));
                            obj.setAddress(dataObj.getString("address"));
                            obj.setCoverImageUrl(dataObj.getJSONObject("cover").getString("url"));
                            obj.setLatitude(dataObj.getDouble("latitude"));
                            obj.setLongitude(dataObj.getDouble("longitude"));

                            if (!dataObj.isNull("rating")) obj.setRating(dataObj.getString("rating"));
                            else obj.setRating("null");

                            if (!dataObj.isNull("price_range")) obj.setPriceRange(dataObj.getString("price_range"));
                            else obj.setPriceRange("null");

                            if (dataObj.has("is_open")) {
                                if (dataObj.getString("is_open") != null)
                                    obj.setOpenStatus(dataObj.getString("is_open"));
                            }

                            obj.setType(dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("type").getString(0));

                            JSONArray hoursObj = dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("primarySpeciality");
                            String hours = "";

                            for (int j = 0; j < hoursObj.length(); j++) {
                                hours = hours + hoursObj.getString(j) + " | ";
                            }

                            // Same trailing-separator cut as in loadNearbyOutlets.
                            obj.setSpecialities(hours.isEmpty() ? hours : hours.substring(0, (hours.length() - 3)));

                            List<Offer> offers = new ArrayList<Offer>();

                            if (!dataObj.isNull("offers")) {
                                JSONArray offersObj = dataObj.getJSONArray("offers");

                                if (offersObj.length() > 0) {
                                    for (int j = 0; j < offersObj.length(); j++) {
                                        offers.add(new Offer(offersObj.getJSONObject(j).getString("title"), offersObj.getJSONObject(j).getString("description"), offersObj.getJSONObject(j).getJSONObject("company").getJSONObject("logo").getString("url")));
                                    }
                                }
                            }

                            obj.setOffers(offers);

                            // Every parsed item is kept.
                            // total is passed on unchanged.
                            places.add(obj);
                        }

                        if (outletListener != null)
                            outletListener.onPageLoaded(places, total, has_more_pages);

                    } else {
                        try {
                            if (outletListener != null) outletListener.onError(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This loader's fallback texts name search data, and the same text is
                            // used for a missing message and for a listener that throws.
                            if (outletListener != null) outletListener.onError("Couldn't read search data!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (outletListener != null) outletListener.onError("Couldn't read search data!");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (outletListener != null) outletListener.onFailure("Couldn't read search data");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    // Though written across several lines, the else still pairs with the inner
                    // errorResponse check, so a null listener skips both branches.
                    if (outletListener != null)
                        if (errorResponse != null) outletListener.onError(errorResponse.getString("message"));
                        else outletListener.onError("Couldn't read search data!");

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (outletListener != null) outletListener.onError("Couldn't read search data!");
                } catch (Exception e) {
                    e.printStackTrace();

                    if (outletListener != null) outletListener.onError("Couldn't read search data!");
                }
            }
        });
    }

    /**
     * Loads one page of outlets for entityId. type goes into the argument slot that
     * loadOutletsByTag fills with sortType, and the sort key is sent empty.
     */
    public void loadOutletsByEntity(String entityId, String type, Double latitude, Double longitude, int page){
        ApiClient.searchPagedFiltered(context, entityId, session.getToken(), "/entity/ID/outlets", "", type, latitude, longitude, "", String.valueOf(page), null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {

                    if (ApiClient.isSuccessCode(response.getInt("status_code"))) {
                        // Parsing matches loadOutletsByLocation: the server's total, the server's
                        // flag, and every outlet kept.
                        int total = response.getJSONObject("data").getInt("total");
                        boolean has_more_pages = response.getJSONObject("data").getBoolean("has_more_pages");
                        JSONArray data = response.getJSONObject("data").getJSONArray("items");
                        List<Venue> places = new ArrayList<Venue>();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObj = data.getJSONObject(i);
                            Venue obj = new Venue();
                            obj.setId(dataObj.getString("id"));
                            obj.setName(dataObj.getString("name"));
                            obj.setPageUrl(dataObj.getString("url"));
                            obj.setLocation(dataObj.getString("location"));
                            obj.setAddress(dataObj.getString("address"));
                            obj.setCoverImageUrl(dataObj.getJSONObject("cover").getString("url"));
                            obj.setLatitude(dataObj.getDouble("latitude"));
                            obj.setLongitude(dataObj.getDouble("longitude"));

                            if (!dataObj.isNull("price_range")) obj.setPriceRange(dataObj.getString("price_range"));
                            else obj.setPriceRange("null");

                            if (!dataObj.isNull("rating")) obj.setRating(dataObj.getString("rating"));
                            else obj.setRating("null");

                            if (dataObj.has("is_open")) {
                                if (dataObj.getString("is_open") != null)
                                    obj.setOpenStatus(dataObj.getString("is_open"));
                            }

                            obj.setType(dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("type").getString(0));

                            JSONArray hoursObj = dataObj.getJSONObject("tags").getJSONObject("group").getJSONArray("primarySpeciality");
                            String hours = "";

                            for (int j = 0; j < hoursObj.length(); j++) {
                                hours = hours + hoursObj.getString(j) + " | ";
                            }

                            // Same trailing-separator cut as in loadNearbyOutlets.
                            obj.setSpecialities(hours.isEmpty() ? hours : hours.substring(0, (hours.length() - 3)));

                            List<Offer> offers = new ArrayList<Offer>();

                            if (!dataObj.isNull("offers")) {
                                JSONArray offersObj = dataObj.getJSONArray("offers");

                                if (offersObj.length() > 0) {
                                    for (int j = 0; j < offersObj.length(); j++) {
                                        offers.add(new Offer(offersObj.getJSONObject(j).getString("title"), offersObj.getJSONObject(j).getString("description"), offersObj.getJSONObject(j).getJSONObject("company").getJSONObject("logo").getString("url")));
                                    }
                                }
                            }

                            obj.setOffers(offers);

                            places.add(obj);
                        }

                        // One onPageLoaded per successful page. A missing required field anywhere
                        // in the page sends only onFailure.
                        if (outletListener != null)
                            outletListener.onPageLoaded(places, total, has_more_pages);

                    } else {
                        try {
                            if (outletListener != null) outletListener.onError(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (outletListener != null) outletListener.onFailure("Couldn't read nearby restaurants");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                try {
                    // Here the fallback for a null errorResponse matches the text used when
                    // message is missing.
                    if (outletListener != null) if (errorResponse != null) outletListener.onError(errorResponse.getString("message"));
                    else outletListener.onError("Couldn't get nearby restaurants!");
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                } catch (Exception e) {
                    e.printStackTrace();

                    if (outletListener != null) outletListener.onError("Couldn't get nearby restaurants!");
                }
            }
        });
    }
}
