package com.valrilia.www.callbacks;

/**
 * Outcome of an action: onSuccess, onError or onFailure, each with a message.
 */
public interface ActionCallback {
    void onError(String message);
    void onSuccess(String message);
    void onFailure(String message);
}
