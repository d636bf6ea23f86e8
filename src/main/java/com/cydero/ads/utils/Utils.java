/*
 * Static helpers that ask Android whether the caller runs on the main thread and whether the
 * screen layout is large or bigger.
 */
package com.cydero.ads.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;

public final class Utils {
    private Utils() {
    }

    public static boolean isOnUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, so LARGE and XLARGE pass the test while SMALL, NORMAL
        // and UNDEFINED fail.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
