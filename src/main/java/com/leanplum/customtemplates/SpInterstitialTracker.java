/*
 * Writes each drop-in message event as one log line under the SpInterstitialTracker tag. Show,
 * dismiss and accept go out at info level; errors go out at error level with their message
 * appended.
 */
package com.leanplum.customtemplates;

import android.util.Log;

/**
 * Records what happens to the drop-in messages.
 */
public final class SpInterstitialTracker {
    private static final String TAG = "SpInterstitialTracker";

    /**
     * Its one constant is printed by name in every line.
     */
    public enum InterstitialType {
        CyderoDropInInterstitial
    }

    private SpInterstitialTracker() {
    }

    public static void trackShow(InterstitialType type) {
        Log.i(TAG, "show " + type);
    }

    public static void trackDismiss(InterstitialType type) {
        Log.i(TAG, "dismiss " + type);
    }

    public static void trackAcceptAction(InterstitialType type) {
        Log.i(TAG, "accept " + type);
    }

    public static void trackError(InterstitialType type, String message) {
        Log.e(TAG, "error " + type + ": " + message);
    }
}
