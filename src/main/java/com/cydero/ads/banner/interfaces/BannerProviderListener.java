/*
 * Banner callbacks: creation hands over the view and its AdBanner handle, then load success,
 * failure with a reason, or a click.
 */
package com.cydero.ads.banner.interfaces;

import android.view.View;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface BannerProviderListener {
    void onBannerCreated(View bannerView, AdBanner banner);
    void onBannerAdLoaded();
    void onBannerLoadFailed(AdBanner banner, AdFailureReason reason);
    void onBannerClicked();
}
