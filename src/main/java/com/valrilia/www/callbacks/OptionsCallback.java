/*
 * Delivers a list of Category entries, or an error or failure message.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.Category;

import java.util.List;

public interface OptionsCallback{
    void onError(String messages);
    void onLoaded(List<Category> categories);
	void onFailure(String message);
}
