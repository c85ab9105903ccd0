package com.valrilia.www.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands the field's whole text to the FilterCallback on every change.
 */
public class FilterTextWatcher implements TextWatcher {

    public interface FilterCallback {
        void onFilter(String keyword);
    }

    private FilterCallback callback;

    public void setFilterCallback(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        callback.onFilter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
