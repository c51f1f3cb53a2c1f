package tv.belsario.sdkutils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes large images at a reduced size to save memory.
 */
public class BitmapHelper {

    /**
     * Decodes the resource at the largest power-of-two reduction that still keeps both sides at
     * least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int sampleSize = 1;
        while ((options.outWidth / (sampleSize * 2)) >= reqWidth
                && (options.outHeight / (sampleSize * 2)) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
