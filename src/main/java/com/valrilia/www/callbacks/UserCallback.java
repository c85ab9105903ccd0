/*
 * Delivers one Venue, or an error or failure message.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.Venue;

public interface UserCallback{
	void onLoaded(Venue venue);
	void onError(String message);
    void onFailure(String message);
}
