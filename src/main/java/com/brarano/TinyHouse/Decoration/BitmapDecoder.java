/*
 * Decodes an image stream into a bitmap reduced by a power-of-two sample size so that it fits the
 * requested bounds, which are capped by the maximum width and height. decodeSampledBitmap reads
 * the header once for the dimensions, has calculateInSampleSize pick the sample size from them,
 * then rewinds the stream and decodes the pixels.
 */
package com.brarano.TinyHouse.Decoration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapDecoder {
    /**
     * Both limits stay unset at zero, and the getters then use 2048; hasMaxDimensions reports true
     * only once both are positive.
     */
    static int maxHeight;
    static int maxWidth;

    /**
     * Example: a 4000x3000 image with a requested 1000x1000 tries 1 and 2 (3000 and 1500 exceed
     * 1000), then stops at 4, giving 1000x750. A request above the limits, such as 5000 with no
     * limits set, is first lowered to 2048.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int outHeight = options.outHeight;
        int sampleSize = 1;
        int outWidth = options.outWidth;
        int maxWidth = getMaxWidth();
        int maxHeight = getMaxHeight();
        if (reqWidth > maxWidth) {
            reqWidth = maxWidth;
        }
        if (reqHeight > maxHeight) {
            reqHeight = maxHeight;
        }
        // Double the sample size until both dimensions fit the requested bounds
        while (outHeight / sampleSize > reqHeight || outWidth / sampleSize > reqWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static boolean hasMaxDimensions() {
        return maxWidth > 0 && maxHeight > 0;
    }

    public static Bitmap decodeSampledBitmap(InputStream inputStream, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A stream without mark/reset is buffered, so that the second pass can read it again.
        if (!inputStream.markSupported()) {
            inputStream = new BufferedInputStream(inputStream);
        }
        inputStream.mark(Integer.MAX_VALUE);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            // The bounds pass consumed the stream, and reset rewinds it to the mark set above.
            inputStream.reset();
        } catch (IOException ignored) {
        }
        return BitmapFactory.decodeStream(inputStream, null, options);
    }

    public static int getMaxWidth() {
        if (maxWidth > 0) {
            return maxWidth;
        }
        return 2048;
    }

    public static int getMaxHeight() {
        if (maxHeight > 0) {
            return maxHeight;
        }
        return 2048;
    }
}
