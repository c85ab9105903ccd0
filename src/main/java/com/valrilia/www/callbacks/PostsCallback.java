/*
 * Delivers ResultRow entries with a more-pages flag, or an error or failure message.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.ResultRow;

import java.util.List;

public interface PostsCallback{
    void onLoaded(List<ResultRow> rows, boolean hasMorePages);
    void onError(String messages);
	void onFailure(String message);
}
