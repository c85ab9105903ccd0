package com.valrilia.www.callbacks;

/**
 * Outcome of an action: onSuccess, onError or onFailure, each with a message.
 * OutletApi2 and UserAccountManager report a request that worked through onError and a refusal
 * through onSuccess; the other classes report a request that worked through onSuccess.
 */
public interface ActionCallback {
    void onError(String message);
    void onSuccess(String message);
    void onFailure(String message);
}
