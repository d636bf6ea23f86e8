/*
 * Interstitial load listener that ignores both its ready and its failure callbacks, for code that
 * must pass a listener but needs no answer.
 */
package com.cydero.ads.noop;

import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpInterstitialProviderLoadListener implements InterstitialProviderLoadListener {
    @Override public void onInterstitialReady() { }
    @Override public void onInterstitialLoadFailure(AdFailureReason reason) { }
}
