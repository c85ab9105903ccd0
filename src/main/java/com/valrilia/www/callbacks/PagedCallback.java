package com.valrilia.www.callbacks;

import com.valrilia.www.models.Venue;

import java.util.List;

/**
 * onPageLoaded reports which page the venues belong to and whether another follows.
 */
public interface PagedCallback{
    void onError(String messages);
    void onPageLoaded(List<Venue> venues, int page, boolean hasMore);
	void onFailure(String message);
}
