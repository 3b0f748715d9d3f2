/*
 * Decodes images behind content URIs in two passes: first for size only, then for pixels at a
 * power-of-two sample size. A final scale brings the longer side down to the target. The stream is
 * reopened for each pass because decoding consumes it.
 */
package com.zalmelio.maashakti.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Loads the image behind uri so that its longer side is at most maxSize, aspect kept. It is
     * first decoded downsampled by a power of two that keeps the longer side at or above maxSize,
     * then scaled; a source that is not an image throws IOException. Example: 3000x2000 with
     * maxSize 1000 decodes at 1500x1000 and gives 1000x667.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are loaded; only outWidth and outHeight are
        // filled.
        decode(context, uri, options);
        int longerSide = Math.max(options.outWidth, options.outHeight);

        // A fresh Options object, so the bounds-only flag from the first pass is not carried into
        // the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(longerSide, maxSize);
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        // An image already within maxSize decodes at sample size 1 and is returned with no
        // scaling.
        if (longerSide <= maxSize) {
            return bitmap;
        }
        // Example: a decoded 1500x1000 with maxSize 1000 gives scale 0.667 and a 1000x667 result.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * The largest power of two that still leaves longerSide / sampleSize at or above maxSize.
     */
    static int sampleSize(int longerSide, int maxSize) {
        int sampleSize = 1;
        // Integer division. Example: longerSide 3000 with maxSize 1000 doubles to 2 because 3000/2
        // = 1500 ≥ 1000, then stops because 3000/4 = 750 < 1000, so the result is 2.
        while (longerSide / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            // finally closes the stream even when decoding throws.
            inputStream.close();
        }
    }
}
