/*
 * Reports a loaded user profile as separate string fields plus a followed flag, or a load or parse
 * failure message.
 */
package com.valrilia.www.callbacks;

public interface CheckinCallback{
	void onUserLoadFailed(String message);
    void onUserLoaded(String userId, String name, String username, String joinDate, String pictureUrl, String followerCount, String followingCount, String reviewCount, boolean isFollowed, String points, String level);
    void onUserParseError(String message);
}
