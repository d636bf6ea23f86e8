/*
 * Implements MoPub's banner listener with empty bodies, so a subclass overrides only the callbacks
 * it needs.
 */
package com.cydero.ads.networks.mopub;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class EmptyBannerAdListener implements MoPubView.BannerAdListener {
    @Override public void onBannerLoaded(MoPubView banner) { }
    @Override public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) { }
    @Override public void onBannerClicked(MoPubView banner) { }
}
