package com.valrilia.www.callbacks;

/**
 * onCountUpdated names the place and attribute whose count became value.
 */
public interface CountCallback{
    void onError(String messages);
    void onCountUpdated(String placeId, String attribute, int value);
	void onFailure(String message);
}
