package com.valrilia.www.callbacks;

/**
 * Ten of the eleven arguments are Strings, so the compiler cannot catch a swapped order.
 */
public interface CheckinCallback{
	void onError(String messages);
    void onSubmitted(String review, String rating, String venueListId, String iconUrl, String name, String address, String categories, String reviewId, boolean containsReview, String venueId, String openStatus);
    void onFailure(String message);
}
