/*
 * Delivers a list of Outlet entries, or an error or failure message.
 */
package com.valrilia.www.callbacks;

import com.valrilia.www.models.Outlet;

import java.util.List;

public interface OutletListCallback{
    void onLoaded(List<Outlet> outlets);
    void onError(String message);
    void onFailure(String message);
}
