package com.valrilia.www.callbacks;

import com.valrilia.www.models.Venue;

import java.util.List;

/**
 * onPageLoaded reports the venues with the result total and whether another page follows.
 */
public interface PagedCallback{
    void onError(String messages);
    void onPageLoaded(List<Venue> venues, int total, boolean hasMore);
	void onFailure(String message);
}
