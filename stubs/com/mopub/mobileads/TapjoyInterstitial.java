// Stand-in for MoPub's Tapjoy adapter (an ad service, not rebuilt here): loads the Tapjoy
// placement named by the server extra "name" through the Tapjoy stand-in.
package com.mopub.mobileads;

import android.content.Context;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import java.util.Map;

public class TapjoyInterstitial extends CustomEventInterstitial implements TJPlacementListener {
    private CustomEventInterstitialListener listener;
    private TJPlacement placement;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        placement = new TJPlacement(context, serverExtras.get("name"), this);
        placement.requestContent();
    }

    @Override
    protected void showInterstitial() {
        if (placement != null && placement.isContentReady()) {
            placement.showContent();
        } else {
            listener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    protected void onInvalidate() {
        placement = null;
    }

    @Override public void onContentReady(TJPlacement placement) { listener.onInterstitialLoaded(); }
    @Override public void onRequestFailure(TJPlacement placement, String error) { listener.onInterstitialFailed(MoPubErrorCode.NO_FILL); }
    @Override public void onContentShow(TJPlacement placement) { listener.onInterstitialShown(); }
    @Override public void onContentDismiss(TJPlacement placement) { listener.onInterstitialDismissed(); }
}
