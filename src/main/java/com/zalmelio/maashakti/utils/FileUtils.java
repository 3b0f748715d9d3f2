/*
 * Keeps one app-wide image folder path in a static field. createDefaultFolder must run first: it
 * picks the external cache directory, falls back to the internal cache, and creates the folder.
 * saveBitmap and getFile build their paths under it.
 */
package com.zalmelio.maashakti.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    private static String TAG = "MaaShaktiGarba";
    private static String folderPath;

    /**
     * Writes the image from uri as JPEG quality 100. Returns the File, or null when the image
     * could not be read or written.
     */
    public static File saveBitmap(Context context, Uri uri, String fileName) {
        File file = new File(folderPath + "/" + fileName);
        Bitmap bitmap = null;
        OutputStream outputStream = null;
        try {
            bitmap = BitmapUtils.loadScaledBitmap(context, uri, 1000);
            outputStream = new FileOutputStream(file);
            // The returned flag decides between the file and null. A partial file can stay on disk
            // when it is false.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // Recycling frees the pixel memory; the bitmap must not be used afterwards.
            bitmap.recycle();
            return written ? file : null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on exception paths. On success it is already closed, and a second
            // close on a FileOutputStream does nothing.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static File getFile(String fileName) {
        // Only builds the path; the file may not exist.
        return new File(folderPath + "/" + fileName);
    }

    public static void createDefaultFolder(Context context) {
        initFolderPath(context);
        // mkdirs also returns false when the folder already exists, so a logged false does not
        // mean failure.
        boolean folderCreated = new File(folderPath).mkdirs();
        Log.i(TAG, "createDefaultFolder:" + folderCreated);
    }

    private static void initFolderPath(Context context) {
        // Without shared storage there is no external cache folder; the app's own cache is used.
        File folder = context.getExternalCacheDir();
        folderPath = (folder != null ? folder : context.getCacheDir()).getAbsolutePath();
    }

}
