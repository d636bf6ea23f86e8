/*
 * App-level interstitial manager that also receives activity lifecycle callbacks; init takes the
 * application and returns an InterstitialAdManager, so calls can be chained.
 */
package com.cydero.ads.interstitial.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;

public interface InterstitialAdManager extends Application.ActivityLifecycleCallbacks {
    InterstitialAdManager init(Application application);
    void loadInterstitialAd(Activity currentActivity, InterstitialLoadListener loadListener);
    void showInterstitialAd(Activity currentActivity, InterstitialShowListener showListener);
}
