// Stand-in for the MoPub SDK (an ad service, not rebuilt here): an interstitial ad unit. A load of
// an empty or null ad unit fails with NO_FILL, any other fills; show reports shown. Callbacks are
// posted to the main looper.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    // Keywords and local extras only travel with a real ad request: no ad server runs here.
    public void setKeywords(String keywords) {
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                } else {
                    ready = true;
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialShown(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public Activity getActivity() {
        return activity;
    }
}
