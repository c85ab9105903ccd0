package com.valrilia.www.callbacks;

import com.valrilia.www.models.SearchHit;

import java.util.List;

/**
 * onLoaded gives hits without paging; onPageLoaded adds whether more pages follow.
 */
public interface UsersCallback{
    void onError(String messages);
    void onLoaded(List<SearchHit> hits);
    void onPageLoaded(List<SearchHit> hits, boolean hasMorePages);
	void onFailure(String message);
}
