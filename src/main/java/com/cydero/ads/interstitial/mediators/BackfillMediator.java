/*
 * Decorates another InterstitialAdMediator and passes every call to it, lifecycle callbacks
 * included. Its only state of its own is status, which callers read through status(). The wrapping
 * load listener sets status before forwarding, so the outer listener already sees the new value
 * when it runs.
 */
package com.cydero.ads.interstitial.mediators;

import android.app.Activity;
import android.os.Bundle;

import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdNetwork;

/**
 * Wraps the backfill mediator and tracks whether it holds an ad: a load makes it LOADING, READY
 * on success and EMPTY on failure; a show empties it.
 */
public class BackfillMediator implements InterstitialAdMediator {

    public enum BackfillStatus {
        EMPTY,
        LOADING,
        READY
    }

    private final InterstitialAdMediator mediator;
    /**
     * Starts EMPTY. Only the load callbacks and showInterstitialAd change it;
     * invalidateInterstitial and the lifecycle callbacks leave it as it is.
     */
    private BackfillStatus status = BackfillStatus.EMPTY;

    public BackfillMediator(InterstitialAdMediator mediator) {
        this.mediator = mediator;
    }

    public BackfillStatus status() {
        return status;
    }

    @Override
    public void loadInterstitialAd(Activity activity, final InterstitialProviderLoadListener listener) {
        // Set before the wrapped load starts, so a load that fails synchronously inside the call
        // still ends EMPTY rather than being overwritten with LOADING afterwards.
        status = BackfillStatus.LOADING;
        mediator.loadInterstitialAd(activity, new InterstitialProviderLoadListener() {
            @Override
            public void onInterstitialReady() {
                status = BackfillStatus.READY;
                listener.onInterstitialReady();
            }

            @Override
            public void onInterstitialLoadFailure(AdFailureReason reason) {
                status = BackfillStatus.EMPTY;
                listener.onInterstitialLoadFailure(reason);
            }
        });
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
        // Emptied before the show is attempted: READY becomes EMPTY whether the wrapped mediator
        // then shows or reports onInterstitialShowFailure.
        status = BackfillStatus.EMPTY;
        // The show listener is passed through unwrapped, so show callbacks never touch status.
        mediator.showInterstitialAd(activity, listener);
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        // Registered on the wrapped mediator, so the source listeners receive is whatever it
        // passes. GooglePlayMediator, for one, passes itself, not this wrapper.
        mediator.registerInterstitialInvalidationListener(listener);
    }

    @Override
    public void invalidateInterstitial() {
        mediator.invalidateInterstitial();
    }

    @Override
    public AdNetwork network() {
        // Reports the wrapped mediator's network, so logs and callers see the real network rather
        // than a backfill of its own.
        return mediator.network();
    }

    //  ----------------------
    //  Lifecycle Dependencies
    //  ----------------------

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Lifecycle callbacks are forwarded one to one, so registering only this wrapper with the
        // application still reaches the wrapped mediator.
        mediator.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mediator.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mediator.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mediator.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mediator.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mediator.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mediator.onActivityDestroyed(activity);
    }
}
