/*
 * Creates a banner ad for an activity and reports through the listener.
 */
package com.cydero.ads.banner.interfaces;

import android.app.Activity;

public interface BannerAdMediator {
    void createBannerAd(Activity activity, BannerProviderListener listener);
}
