/*
 * Reads the launching activity's intent once, in the constructor. For a VIEW intent with a
 * non-empty URI and a logged-in user it stores a link id and sets the result code to 1. Otherwise
 * linkId stays empty and resultCode stays 0, and any exception during parsing is printed and
 * leaves those defaults. The context must be an Activity.
 */
package com.valrilia.www.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DeepLinkReader {

    private Context context;
    private Intent intent;
    private String linkId;
    private int resultCode;

    public DeepLinkReader(Context context) {
        this.context = context;
        this.intent = ((Activity) this.context).getIntent();
        this.linkId = "";
        this.resultCode = 0;
        parseLink();
    }

    private void parseLink() {
        String action = intent.getAction();
        Uri uri = intent.getData();
        try {
            if (action.equals(Intent.ACTION_VIEW) && !uri.toString().isEmpty()) {
                UserPreferences prefs = new UserPreferences(context);
                if (prefs.isLoggedIn()) {
                    // the id is the fifth path segment of the link
                    linkId = uri.toString().split("/")[4];
                    resultCode = 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getLinkId() {
        return linkId;
    }
}
