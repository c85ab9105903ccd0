package com.valrilia.www.callbacks;

import com.valrilia.www.models.Venue;

import java.util.List;

/**
 * Several String arguments of onLoaded are positional; swapping two still compiles but mixes
 * values.
 */
public interface DetailCallback{
    void onError(String message);
    void onLoaded(String outletId, String name, String photoUrl, List<Venue> places, String address, boolean isFollowing);
    void onFailure(String message);
}
