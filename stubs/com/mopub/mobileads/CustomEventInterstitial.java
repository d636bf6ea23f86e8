// Stand-in for the MoPub SDK (an ad service, not rebuilt here): the base of the interstitial
// plug-ins that MoPub loads by class name.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();
        void onInterstitialFailed(MoPubErrorCode errorCode);
        void onInterstitialShown();
        void onInterstitialClicked();
        void onLeaveApplication();
        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
