/*
 * Delivers Suggestion entries with a flag for more results, or an error or failure message.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.Suggestion;

import java.util.List;

public interface OutletsCallback{
    void onError(String messages);
    void onLoaded(List<Suggestion> suggestions, boolean hasMore);
	void onFailure(String message);
}
