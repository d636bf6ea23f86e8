/*
 * Network-level show callbacks: shown, dismissed, clicked, failure with a reason, and onRemoveAds,
 * which carries a Context.
 */
package com.cydero.ads.interstitial.interfaces;

import android.content.Context;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialProviderShowListener {
    void onInterstitialShown();
    void onInterstitialDismissed();
    void onRemoveAds(Context context);
    void onInterstitialShowFailure(AdFailureReason reason);
    void onInterstitialClicked();
}
