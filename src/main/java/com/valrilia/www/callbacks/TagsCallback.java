/*
 * Delivers an array of tag strings, or an error or failure message.
 */
package com.valrilia.www.callbacks;

public interface TagsCallback{
	void onError(String messages);
	void onLoaded(String[] tags);
	void onFailure(String message);
}
