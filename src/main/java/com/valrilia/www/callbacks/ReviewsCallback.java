/*
 * Delivers SearchResult entries with a more-results flag, or an error or failure message.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.SearchResult;

import java.util.List;

public interface ReviewsCallback{
	void onError(String messages);
	void onLoaded(List<SearchResult> results, boolean hasMore);
	void onFailure(String message);
}
