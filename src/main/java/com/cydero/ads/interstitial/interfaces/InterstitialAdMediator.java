/*
 * One network's interstitial source that receives lifecycle callbacks. It loads and shows through
 * provider listeners, accepts invalidation listeners, can drop its loaded ad, and names its
 * network.
 */
package com.cydero.ads.interstitial.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface InterstitialAdMediator extends Application.ActivityLifecycleCallbacks {
    void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener);
    void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener);
    void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener);
    void invalidateInterstitial();
    AdNetwork network();
}
