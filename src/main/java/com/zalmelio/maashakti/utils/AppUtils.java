/*
 * Static helpers: a screen width kept in a static field after the first lookup, random strings of
 * digits and lowercase letters, a long error-coloured snackbar, and an email format check.
 */
package com.zalmelio.maashakti.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.zalmelio.maashakti.R;

import java.util.Random;

public class AppUtils {

    /**
     * A value of 0 means not measured yet. Once set, it is returned for the rest of the process
     * without asking the display again.
     */
    private static int cachedScreenWidth = 0;
    private static int cachedScreenHeight = 0;

    public static int getScreenWidth(Context context) {
        if (cachedScreenWidth == 0) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            cachedScreenWidth = screenSize.x;
        }
        return cachedScreenWidth;
    }

    public static String randomAlphanumeric(int count) {
        // Each of the count characters is drawn uniformly from these 36. A count of 0 yields an
        // empty string.
        String mContentCharacters = "0123456789qwertyuiopasdfghjklzxcvbnm";
        Random random = new Random();
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append(mContentCharacters.charAt(random.nextInt(mContentCharacters.length())));
        }
        return builder.toString();
    }

    public static void showErrorSnackbar(View coordinatorLayout, String message) {

        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        // Recolouring the snackbar's own root view replaces its default background.
        sbView.setBackgroundResource(R.color.error);

        snackbar.show();
    }

    public static boolean isValidEmail(String target) {
        // Null or empty input returns false before the pattern is applied.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
