/*
 * Keeps the config, one keyword store and the resumed activity in static fields shared by every
 * caller. init must run before getConfig is read.
 */
package com.cydero.ads;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.KeywordStore;

/**
 * Entry point of the SDK: holds the app's configuration, the keywords sent with ad requests and
 * the activity currently in the foreground.
 */
public final class Ads {
    private static AdManagerConfig config;
    private static Activity currentActivity;
    private static final KeywordStore keywordStore = new KeywordStore();

    private Ads() {
    }

    /**
     * Each call replaces the config and registers another lifecycle callback.
     */
    public static void init(Application application, AdManagerConfig adManagerConfig) {
        config = adManagerConfig;
        application.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Whatever activity resumes last becomes current; it is null before the first
                // resume.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                release(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                release(activity);
            }
        });
    }

    /**
     * Clears only when the pausing or destroyed activity is the recorded one, so a late pause of
     * an older activity leaves a newer resumed one in place.
     */
    private static void release(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public static AdManagerConfig getConfig() {
        return config;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static KeywordStore getKeywordStore() {
        return keywordStore;
    }
}
