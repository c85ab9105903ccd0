/*
 * Delivers a list of Filter2 rows; it has no error method.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.Filter2;

import java.util.List;

public interface ListCallback{
	void onLoaded(List<Filter2> rows);
}
