package com.valrilia.www.callbacks;

/**
 * onSuccess gives a tag and a value; errors arrive through onError or onFailure.
 */
public interface PairResultCallback{
	void onError(String messages);
	void onSuccess(String tag, String value);
    void onFailure(String message);
}
