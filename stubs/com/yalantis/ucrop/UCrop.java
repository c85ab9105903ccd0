// Stand-in for uCrop (com.yalantis.ucrop): start() opens UCropActivity for REQUEST_CROP, which
// crops the source picture to the asked aspect ratio around its centre, scales it down to the
// maximum size and writes it to the destination in the asked format; getOutput() reads the result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "input";
    static final String EXTRA_OUTPUT_URI = "output";
    static final String EXTRA_ASPECT_RATIO_X = "aspect_x";
    static final String EXTRA_ASPECT_RATIO_Y = "aspect_y";
    static final String EXTRA_MAX_SIZE_X = "max_width";
    static final String EXTRA_MAX_SIZE_Y = "max_height";
    static final String EXTRA_COMPRESSION_FORMAT = "format";
    static final String EXTRA_COMPRESSION_QUALITY = "quality";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_SIZE_X, width);
        intent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.intent);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** The crop has no screen of its own here, so the colours and gestures are not used. */
    public static class Options {
        private final Intent intent = new Intent();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_COMPRESSION_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            intent.putExtra(EXTRA_COMPRESSION_QUALITY, quality);
        }

        public void setAllowedGestures(int scale, int rotate, int all) {
        }

        public void setToolbarColor(int color) {
        }

        public void setStatusBarColor(int color) {
        }

        public void setActiveWidgetColor(int color) {
        }

        public void setToolbarWidgetColor(int color) {
        }
    }
}
