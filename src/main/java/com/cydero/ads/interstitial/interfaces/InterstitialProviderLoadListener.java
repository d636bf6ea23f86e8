/*
 * Network-level load outcome: interstitial ready, or load failure with a reason.
 */
package com.cydero.ads.interstitial.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialProviderLoadListener {
    void onInterstitialReady();
    void onInterstitialLoadFailure(AdFailureReason reason);
}
