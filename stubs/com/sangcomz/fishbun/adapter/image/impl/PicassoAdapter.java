// Stand-in for FishBun's PicassoAdapter: loads the picker's thumbnails with Picasso.
package com.sangcomz.fishbun.adapter.image.impl;

import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoAdapter {

    public void loadImage(ImageView target, Uri uri) {
        Picasso.with(target.getContext()).load(uri).fit().centerCrop().into(target);
    }
}
