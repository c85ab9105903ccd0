package com.valrilia.www.callbacks;

import com.valrilia.www.models.SearchHit;

import java.util.List;

/**
 * onItems gives hits without paging; onItemsWithMore adds whether more pages follow.
 */
public interface UsersCallback{
    void onError(String messages);
    void onItems(List<SearchHit> hits);
    void onItemsWithMore(List<SearchHit> hits, boolean hasMorePages);
	void onMessage(String message);
}
