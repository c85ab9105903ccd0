package com.valrilia.www.callbacks;

/**
 * Unlike most callbacks here, there is no onFailure; completion arrives through onFinished with key
 * and value.
 */
public interface PairCallback{
	void onPaymentMethodChosen(String paymentMethod);
	void onSuccess(String key, String value);
	void onFinished(String key, String value);
}
