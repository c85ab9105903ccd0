/*
 * Delivers one SearchResult, or an error or failure message.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.SearchResult;

public interface ReviewCallback{
	void onLoaded(SearchResult result);
	void onError(String message);
    void onFailure(String message);
}
