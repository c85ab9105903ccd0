package com.valrilia.www.callbacks;

/**
 * Unlike most callbacks here, there is no onFailure; completion arrives through onFinished with id
 * and state.
 */
public interface PairCallback{
	void onError(String messages);
	void onSuccess(String imageUrl, String address);
	void onFinished(String id, String state);
}
