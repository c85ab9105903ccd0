/*
 * Delivers a list of Link entries, or an error or failure message.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.Link;

import java.util.List;

public interface LocationsCallback{
    void onLoaded(List<Link> links);
    void onError(String message);
    void onFailure(String message);
}
