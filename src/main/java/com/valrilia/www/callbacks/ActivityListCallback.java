/*
 * Delivers Activity2 entries with a more-pages flag, or an error or failure message.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.Activity2;

import java.util.List;

public interface ActivityListCallback{
    void onLoaded(List<Activity2> activities, boolean hasMorePages);
    void onError(String messages);
	void onFailure(String message);
}
