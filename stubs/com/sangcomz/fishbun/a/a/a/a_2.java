// Stand-in for FishBun's PicassoAdapter (shrunk name): loads the picker's thumbnails with Picasso.
package com.sangcomz.fishbun.a.a.a;

import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class a_2 {

    public void loadImage(ImageView target, Uri uri) {
        Picasso.with(target.getContext()).load(uri).fit().centerCrop().into(target);
    }
}
