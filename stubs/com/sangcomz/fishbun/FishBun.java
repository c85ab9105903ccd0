// Stand-in for FishBun (com.sangcomz.fishbun), the image picker.
package com.sangcomz.fishbun;

import android.app.Activity;

public class FishBun {

    public static FishBunCreator with(Activity activity) {
        return new FishBunCreator(activity);
    }
}
