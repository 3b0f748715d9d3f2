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

/**
 * folderPath is set only by createDefaultFolder; before that, paths are built from "null/".
 */
public class FileUtils {
    private static String TAG = "MaaShaktiGarba";
    private static String folderPath;

    /**
     * Writes the image from uri as JPEG quality 100. The return in finally always hands back the
     * File, whether or not writing succeeded.
     */
    public static File saveBitmap(Context context, Uri uri, String fileName) {
        File file = new File(folderPath + "/" + fileName);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.loadScaledBitmap(context, uri, 1000);
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            return file;
        }

    }

    public static File getFile(String fileName) {
        return new File(folderPath + "/" + fileName);
    }

    public static void createDefaultFolder(Context context) {
        initFolderPath(context);
        // mkdirs returns false when the folder already exists, so later runs log false.
        boolean folderCreated = new File(folderPath).mkdirs();
        Log.i(TAG, "createDefaultFolder:" + folderCreated);
    }

    private static void initFolderPath(Context context) {
        folderPath = context.getExternalCacheDir().getAbsolutePath();
    }

}
