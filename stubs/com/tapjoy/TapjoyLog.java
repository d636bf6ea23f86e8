// Stand-in for the Tapjoy SDK (an ad service, not rebuilt here): its log, written to android.util.Log.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
