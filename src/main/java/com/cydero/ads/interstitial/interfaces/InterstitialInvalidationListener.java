package com.cydero.ads.interstitial.interfaces;

public interface InterstitialInvalidationListener {
    /**
     * The loaded interstitial of source can no longer be shown.
     */
    void onInterstitialInvalidated(Object source);
}
