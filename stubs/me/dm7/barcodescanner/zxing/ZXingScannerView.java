// Stand-in for the barcode scanner's ZXingScannerView (me.dm7.barcodescanner.zxing).
// The camera is not rebuilt: once started, the view reads the picture file that the system property
// "scanner.image" names, decodes it with ZXing core and hands the result to the result handler on
// the main thread. A picture with no code in it gives no result, as an empty camera frame would.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler handler;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            String path = System.getProperty("scanner.image");
            Bitmap picture = null;
            if (path != null) {
                try (FileInputStream in = new FileInputStream(path)) {
                    picture = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // no picture to read: as a camera that sees nothing
                }
            }
            if (picture == null || handler == null) {
                return;
            }
            int width = picture.getWidth();
            int height = picture.getHeight();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                Result result = new MultiFormatReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                handler.handleResult(result);
            } catch (NotFoundException e) {
                // no code in the picture
            }
        }
    };

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler handler) {
        this.handler = handler;
    }

    public void startCamera() {
        removeCallbacks(frame);
        post(frame);
    }

    public void stopCamera() {
        removeCallbacks(frame);
    }
}
