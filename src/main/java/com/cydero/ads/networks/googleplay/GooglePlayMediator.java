/*
 * Each load builds a fresh InterstitialAd, and the single interstitialAd field holds the one a
 * later show may use. A failed load, a show or an invalidation clears it, so a second show without
 * a new load reports NO_AD_AVAILABLE. Just before showing, the load listener is swapped for a show
 * listener, so each phase reports to the listener passed to its own call. Each step is logged
 * through AdLog before the listener is called.
 */
package com.cydero.ads.networks.googleplay;

import android.app.Activity;
import android.util.Pair;

import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play interstitials, used as the backfill.
 */
public class GooglePlayMediator extends EmptyActivityLifecycleCallbacks implements InterstitialAdMediator {
    private final GooglePlayConfig config;
    /**
     * Listeners are kept in registration order, each at most once.
     */
    private final List<InterstitialInvalidationListener> invalidationListeners = new ArrayList<>();
    /**
     * Null until a load starts, and again after a failed load, a show or an invalidation.
     */
    private InterstitialAd interstitialAd;

    public GooglePlayMediator(GooglePlayConfig config) {
        this.config = config;
    }

    @Override
    public void loadInterstitialAd(Activity activity, final InterstitialProviderLoadListener listener) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);
        // A new load replaces any earlier ad, whether ready or still loading.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(config.backfillId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
                listener.onInterstitialReady();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is logged as given; any value maps to NO_AD_AVAILABLE.
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
                        new Pair<String, Object>("Error", errorCode), AdLog.reasonExtra(AdFailureReason.NO_AD_AVAILABLE));
                // Cleared before the listener runs, so a listener that starts a new load from
                // inside this callback keeps its new ad.
                interstitialAd = null;
                listener.onInterstitialLoadFailure(AdFailureReason.NO_AD_AVAILABLE);
            }
        });
        // The listener is attached before loadAd, so no result can arrive unheard.
        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitialAd(Activity activity, final InterstitialProviderShowListener listener) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED);
        // Two cases fail here: a null field (never loaded, already shown or failed) and an ad
        // still loading (isLoaded false). In the loading case the field is kept, so a later show
        // can still succeed.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
                    AdLog.reasonExtra(AdFailureReason.NO_AD_AVAILABLE));
            listener.onInterstitialShowFailure(AdFailureReason.NO_AD_AVAILABLE);
            return;
        }
        // Replaces the load listener on this ad. From here on only onAdOpened and onAdClosed are
        // forwarded, to the show listener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
                listener.onInterstitialShown();
            }

            @Override
            public void onAdClosed() {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
                listener.onInterstitialDismissed();
            }
        });
        interstitialAd.show();
        // Cleared right after show, so each loaded ad is shown at most once through this mediator.
        // The listener set above still delivers the later open and close.
        interstitialAd = null;
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        // Registering the same listener twice still notifies it once per invalidation.
        if (!invalidationListeners.contains(listener)) invalidationListeners.add(listener);
    }

    @Override
    public void invalidateInterstitial() {
        // Drops the ad without calling anything on the InterstitialAd. Every registered listener
        // then gets this mediator as source, even when no ad was held.
        interstitialAd = null;
        for (InterstitialInvalidationListener listener : invalidationListeners) {
            listener.onInterstitialInvalidated(this);
        }
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.GooglePlay;
    }
}
