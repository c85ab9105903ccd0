// Stand-in for android-gif-drawable's GifImageView: an ImageView whose android:src, when it is an
// animated picture, is decoded by the framework (Android 9 and later) and played.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int source = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (source != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(context.getResources(), source));
                setImageDrawable(drawable);
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            } catch (IOException e) {
                // not a picture the decoder reads: the still image from android:src stays
            }
        }
    }
}
