/*
 * Exposes Tapjoy as both an interstitial and a contextual ad mediator by delegating every call to
 * a TapjoyProvider. An interstitial is handled as a contextual ad at config.interstitialPlacement.
 * Its load and show go through the contextual methods, with small adapters that turn contextual
 * callbacks into interstitial ones and drop the context string. Invalidation registration and
 * triggering are passed straight to the provider.
 */
package com.cydero.ads.networks.tapjoy;

import android.app.Activity;

import com.cydero.ads.contextualAd.interfaces.ContextualAdMediator;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderLoadListener;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.enums.AdNetwork;

/**
 * A Tapjoy mediator.
 */

public class TapjoyMediator extends EmptyActivityLifecycleCallbacks implements InterstitialAdMediator, ContextualAdMediator {
    // region Fields
    protected TapjoyConfig config;
    /**
     * Receives every load, show and invalidation call.
     */
    protected TapjoyProvider tapjoy;
    // endregion

    // region Construction
    public TapjoyMediator(TapjoyProvider tapjoy, TapjoyConfig config) {
        this.config = config;
        this.tapjoy = tapjoy;
    }
    // endregion

    // region InterstitialAdMediator Interface
    @Override
    public void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener) {
        // The placement acts as the context, so an interstitial load is a contextual load with the
        // interstitial listener wrapped.
        loadContextualAd(activity, config.interstitialPlacement, contextualForInterstitial(listener));
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
        showContextualAd(activity, config.interstitialPlacement, contextualForInterstitial(listener));
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        // This class keeps no listener list of its own; the provider holds them.
        tapjoy.registerInterstitialInvalidationListener(listener);
    }

    @Override
    public void invalidateInterstitial() {
        tapjoy.invalidateInterstitial();
    }
    // endregion

    // region ContextualAdMediator Interface
    @Override
    public void loadContextualAd(final Activity activity, final String context, final ContextualAdProviderLoadListener listener) {
        // Interstitial loads also arrive here, with the placement as context.
        tapjoy.loadContextualAd(activity, context, listener);
    }

    @Override
    public void showContextualAd(Activity activity, String context, ContextualAdProviderShowListener listener) {
        tapjoy.showContextualAd(activity, context, listener);
    }
    // endregion

    // region Network
    @Override
    public AdNetwork network() { return AdNetwork.Tapjoy; }
    // endregion

    // region Helpers
    private ContextualAdProviderLoadListener contextualForInterstitial(final InterstitialProviderLoadListener interstitialListener) {
        // Ready and failure are forwarded one to one; the failure reason passes through unchanged.
        return new ContextualAdProviderLoadListener() {
            @Override public void onContextualAdReady(String context) { interstitialListener.onInterstitialReady(); }
            @Override public void onFailure(AdFailureReason reason, String context) { interstitialListener.onInterstitialLoadFailure(reason); }
        };
    }

    /**
     * An overload chosen by listener type: the load listener gets the adapter above, and the show
     * listener gets this one.
     */
    private ContextualAdProviderShowListener contextualForInterstitial(final InterstitialProviderShowListener interstitialListener) {
        return new ContextualAdProviderShowListener() {
            @Override public void onContextualAdShowing(String context) { interstitialListener.onInterstitialShown(); }
            // Dismissal is forwarded directly, with no deduplication added here.
            @Override public void onContextualAdDismissed(String context) { interstitialListener.onInterstitialDismissed(); }
            @Override public void onFailure(AdFailureReason reason, String context) { interstitialListener.onInterstitialShowFailure(reason); }
        };
    }
    // endregion
}
