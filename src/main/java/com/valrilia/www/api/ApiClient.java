/*
 * Builds request URLs for a token-authenticated REST API and sends them asynchronously through one
 * shared AsyncHttpClient. Each request method first forms a base URL plus endpoint, through
 * buildBaseUrl or, for by-id calls, buildUrlWithId. It then appends api_token and any page, show
 * or filter parameters, and hands the caller's handler to the client. Headers and the timeout live
 * on that one static client, so each call's settings carry over to later calls from any method.
 * isSuccessCode and nullToEmpty are standalone helpers for callers that read the responses.
 */
package com.valrilia.www.api;

import android.content.Context;
import android.net.Uri;

import cz.msebera.android.httpclient.entity.StringEntity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiClient {

    /**
     * Headers added with addHeader and the timeout set by setTimeout persist on this single
     * client. They apply to later requests from every method, including the ones that never set
     * them.
     */
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    /**
     * Maps null, and the four-letter text "null" as an API field can arrive, to "". Any other
     * string, including "", is returned unchanged.
     */
    public static String nullToEmpty(String potentialNull) {
        if (potentialNull == null || potentialNull.equals(null) || potentialNull.equals("null")) {
            return "";
        }
        else {
            return potentialNull;
        }
    }

    /**
     * endpoint must include resource id placeholder (ID)
     */
    private static String buildUrlWithId(String endpoint, String id) {
        // replaceAll swaps every "ID" in the endpoint for the id before the base URL is prefixed.
        // For example, "/outlets/ID/menu" with id "42" becomes base + "/outlets/42/menu".
        return buildBaseUrl(endpoint.replaceAll("ID", id));
    }


    /**
     * No token is appended, so only the JSON body identifies the request. The header and the 15 s
     * timeout are set on the shared client again before each send.
     */
    public static void postPublic(Context context, String endpoint, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        client.post(context, buildBaseUrl(endpoint), entity, "application/json", responseHandler);
    }

    public static void postWithToken(Context context, String userToken, String endpoint, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        // The token is appended as given, without encoding, and the '?' assumes the endpoint
        // carries no query string of its own.
        client.post(context, buildBaseUrl(endpoint)+ "?api_token=" + userToken, entity, "application/json", responseHandler);
    }

    public static void getWithTokenOptionalShowAll(Context context, String userToken, String endpoint, StringEntity entity, boolean showAll, AsyncHttpResponseHandler responseHandler) {

        String theUrl = buildBaseUrl(endpoint) + "?api_token=" + userToken;
        // show=all is only ever added after the token. For example, endpoint "/lists", token "T"
        // and showAll true give base + "/lists?api_token=T&show=all".
        if (showAll) { theUrl += "&show=all"; }

        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        client.get(context, theUrl, entity, "application/json", responseHandler);
    }

    public static void getWithTokenShowAllById(Context context, String id, String userToken, String endpoint, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        client.get(context, buildUrlWithId(endpoint, id) + "?api_token=" + userToken + "&show=all", entity, "application/json", responseHandler);
    }

    /**
     * RequestParams go out without an explicit content type, so the library picks the encoding.
     * This method adds no X-Requested-With itself, though a header added by an earlier call stays
     * on the shared client.
     */
    public static void postParamsWithTokenById(Context context, String id, String userToken, String endpoint, RequestParams entity, AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(15000);
        client.post(context, buildUrlWithId(endpoint, id) + "?api_token=" + userToken, entity, responseHandler);
    }

    public static void getWithTokenPaged(Context context, String id, String userToken, String endpoint, String page, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        // page is inserted as the caller's string, so "2" gives "...?api_token=T&page=2".
        client.get(context, buildUrlWithId(endpoint, id) + "?api_token=" + userToken + "&page=" + page, entity, "application/json", responseHandler);
    }

    public static void getWithTokenSuffix(Context context, String id, String userToken, String endpoint, String suffix, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        // The suffix lands between the path and the query. For example, "/users/ID", id "7",
        // suffix "/reviews" and token "T" yield base + "/users/7/reviews?api_token=T".
        client.get(context, buildUrlWithId(endpoint, id) + suffix + "?api_token=" + userToken, responseHandler);
    }

    /**
     * Each filter is appended only when it is non-empty. Keywords and location are lower-cased
     * and URL-encoded; tags, price and type get only spaces turned into %20. lat and lon must be
     * non-null, since comparing them to 1000.0 unboxes them. Example: keywords "Thai Food", page
     * "2" and no other filters give "...?api_token=T&page=2&q=thai%20food".
     */
    public static void searchPaged(Context context, String userToken, String endpoint, String keywords, String location, Double lat, Double lon, String page, StringEntity entity, String tags, String price, String type, AsyncHttpResponseHandler responseHandler) {

        String filters = "";

        // keywords and location are dereferenced without a null check, so callers pass "" to mean
        // no filter. tags, price and type may also be null.
        if (!keywords.equals("")) {
            keywords = Uri.encode(keywords.toLowerCase());
            filters += "&q=" + keywords;
        }
        if (!location.equals("")) {
            location = Uri.encode(location.toLowerCase());
            filters += "&l=" + location;
        }
        // 1000.0 marks an unknown position
        if (lat != 1000.0 && lon != 1000.0) {
            filters += "&lat=" + lat;
            filters += "&lon=" + lon;
        }
        if (tags != null && !tags.equals("")) {
            filters += "&t=" + tags;
        }
        if (price != null && !price.equals("")) {
            filters += "&p=" + price;
        }
        if (type != null && !type.equals("")) {
            filters += "&type=" + type;
        }
        filters = filters.replace(" ", "%20");
        String url = buildBaseUrl(endpoint) + "?api_token=" + userToken + "&page=" + page + filters;

        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        client.get(context, url, entity, "application/json", responseHandler);

    }

    public static void searchNearbyPaged(Context context, String id, String userToken, String endpoint, String keywords, String location, Double lat, Double lon, String page, StringEntity entity, AsyncHttpResponseHandler responseHandler) {

        String filters = "";

        // Keywords are encoded with Uri.encode, which writes a space as %20, so "Thai Food"
        // becomes q=thai%20food. keywords, lat and lon must be non-null.
        if (!keywords.equals("")) {
            keywords = Uri.encode(keywords.toLowerCase());
            filters += "&q=" + keywords;
        }
        if (lat != 1000.0 && lon != 1000.0) {
            filters += "&lat=" + lat;
            filters += "&lon=" + lon;
        }

        filters.replace(" ", "%20");

        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        client.get(context, buildUrlWithId(endpoint, id) + "?api_token=" + userToken + "&page=" + page + filters, entity, "application/json", responseHandler);

    }

    public static void searchPagedFiltered(Context context, String id, String userToken, String endpoint, String keywords, String location, Double lat, Double lon, String price, String page, StringEntity entity, AsyncHttpResponseHandler responseHandler) {

        String filters = "";

        // Follows the keyword, location, position and price rules of searchPaged, but takes its
        // path from buildUrlWithId. keywords, location, lat and lon must be non-null.
        if (!keywords.equals("")) {
            keywords = Uri.encode(keywords.toLowerCase());
            filters += "&q=" + keywords;
        }
        if (!location.equals("")) {
            location = Uri.encode(location.toLowerCase());
            filters += "&l=" + location;
        }
        if (lat != 1000.0 && lon != 1000.0) {
            filters += "&lat=" + lat;
            filters += "&lon=" + lon;
        }
        if (price != null && !price.equals("")) {
            filters += "&p=" + price;
        }

        filters = filters.replace(" ", "%20");

        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        client.get(context, buildUrlWithId(endpoint, id) + "?api_token=" + userToken + "&page=" + page + filters, entity, "application/json", responseHandler);

    }


    /**
     * No Context is passed, so this request is not grouped under one for the library's
     * cancelRequests.
     */
    public static void postParamsWithTokenNoContext(String id, String userToken, String endpoint, RequestParams entity, AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(15000);
        client.post(buildUrlWithId(endpoint, id) + "?api_token=" + userToken, entity, responseHandler);
    }

    /**
     * Only 200 through 206 count as success: 204 returns true, while 207 and any 3xx return false.
     */
    public static boolean isSuccessCode(int statusCode) {
        return (statusCode >= 200 && statusCode <= 206);
    }

    private static String buildBaseUrl(String endpoint) {
        // The base comes from the api.base.url system property when set, else from a built-in
        // default. The endpoint is appended with no separator, so it supplies its own leading
        // slash.
        return System.getProperty("api.base.url", "https://api.service.example/api/v4") + endpoint;
    }

    public static void getPaged(Context context, String userToken, String endpoint, String page, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        client.get(context, buildBaseUrl(endpoint) + "?api_token=" + userToken + "&page=" + page, entity, "application/json", responseHandler);
    }

    public static void searchPagedEncoded(Context context, String userToken, String endpoint, String keywords, String page, StringEntity entity, AsyncHttpResponseHandler responseHandler) {

        String filters = "";

        // URLEncoder does form encoding, so spaces become '+' rather than %20: "Thai Food" gives
        // q=thai+food. If encoding throws, the q filter is dropped and the request still goes out.
        if (!keywords.equals("")) {
            keywords = keywords.toLowerCase();

            try {
                keywords = URLEncoder.encode(keywords, "UTF-8");
                filters += "&q=" + keywords;
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        client.get(context, buildBaseUrl(endpoint) + "?api_token=" + userToken + "&page=" + page + filters, entity, "application/json", responseHandler);
    }

    public static void postParamsWithTokenLongTimeout(String id, String userToken, String endpoint, RequestParams entity, AsyncHttpResponseHandler responseHandler) {
        // The 30 s timeout stays on the shared client for every later request until another method
        // sets 15 s again.
        client.setTimeout(30000);
        client.post(buildUrlWithId(endpoint, id) + "?api_token=" + userToken, entity, responseHandler);
    }

    public static void postWithTokenById(Context context, String id, String userToken, String endpoint, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        client.post(context, buildUrlWithId(endpoint, id) + "?api_token=" + userToken, entity, "application/json", responseHandler);
    }

    public static void putWithToken(Context context, String id, String userToken, String endpoint, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        client.put(context, buildUrlWithId(endpoint, id) + "?api_token=" + userToken, entity, "application/json", responseHandler);
    }

    public static void deleteWithToken(Context context, String id, String userToken, String endpoint, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.setTimeout(15000);
        // The JSON entity is sent with the DELETE as well, and the id fills the endpoint's "ID"
        // placeholder like the other by-id calls.
        client.delete(context, buildUrlWithId(endpoint, id) + "?api_token=" + userToken, entity, "application/json", responseHandler);
    }

}
