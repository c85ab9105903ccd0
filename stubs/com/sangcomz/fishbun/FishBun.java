// Stand-in for FishBun (com.sangcomz.fishbun), the image picker; the code also calls it under its
// shrunk name com.sangcomz.fishbun.b_2 (joined here, see notes/joins.md).
package com.sangcomz.fishbun;

import android.app.Activity;

public class FishBun {

    public static FishBunCreator with(Activity activity) {
        return new FishBunCreator(activity);
    }
}
