/*
 * Delivers a title, subtitle, URL, venue list, a total as text and a more-pages flag, or an error.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.Venue;

import java.util.List;

public interface DetailCallback{
    void onError(String message);
    void onLoaded(String title, String subtitle, String url, List<Venue> outlets, String total, boolean hasMore);
    void onFailure(String message);
}
