package com.valrilia.www.social;

import android.content.Context;

/**
 * Meant for sharing a review to Facebook. The review adapters only create it; no share action
 * uses it yet.
 */
public class FacebookShareHelper {

    public FacebookShareHelper(Context context) {
    }
}
