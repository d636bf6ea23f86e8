// Stand-in for the MoPub SDK (an ad service, not rebuilt here): a banner view. A load of an empty
// or null ad unit fails with NO_FILL, any other fills. Callbacks are posted to the main looper.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class MoPubView extends View {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private String keywords;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    // This stand-in never refreshes by itself: it loads only when loadAd is called.
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                } else {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
