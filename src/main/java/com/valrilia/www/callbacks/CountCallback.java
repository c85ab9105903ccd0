package com.valrilia.www.callbacks;

/**
 * onCountUpdated gives the server message, the promo and the jackpot state.
 */
public interface CountCallback{
    void onError(String messages);
    void onCountUpdated(String message, String promo, int jackpotState);
	void onFailure(String message);
}
