/*
 * Wraps an ElasticMediatorController that switches between a primary and a secondary mediator
 * according to its breaker state. Loads go through the controller, which counts the primary's load
 * successes and failures. Shows and invalidations go to the mediator that handled the last load,
 * so an ad is shown by whoever loaded it. Lifecycle events and invalidation-listener registration
 * go to the controller's current pick.
 */
package com.cydero.ads.interstitial.mediators.elastic;

import android.app.Activity;
import android.os.Bundle;

import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.utils.logging.enums.AdNetwork;

/**
 * This object delegates to the mediator currently selected by its ElasticMediatorController.
 */
public class ElasticMediator implements InterstitialAdMediator {

    // State
    private final ElasticMediatorController controller;
    // The mediator that the last load went to; a show or an invalidation goes to the same one
    private InterstitialAdMediator loadedMediator;

    public ElasticMediator(ElasticMediatorController controller) {
        this.controller = controller;
        // Seeds a target so show and invalidate work before any load; the controller starts OPEN,
        // so this is the primary.
        this.loadedMediator = controller.mediator();
    }

    @Override
    public void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener) {
        // The controller's mediator() changes no state, and loadInterstitialAd increments the
        // HALF-state count only after it makes its own pick, so both calls choose the same
        // mediator. For example, in HALF with a count of 9, (9+1)%10==0 selects primary in both
        // calls.
        loadedMediator = controller.mediator();
        controller.loadInterstitialAd(activity, listener);
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
        loadedMediator.showInterstitialAd(activity, listener);
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        // This uses the current pick, not loadedMediator, so the listener may be registered with a
        // different mediator than the one holding the loaded ad.
        controller.mediator().registerInterstitialInvalidationListener(listener);
    }

    @Override
    public void invalidateInterstitial() {
        loadedMediator.invalidateInterstitial();
    }

    @Override
    public AdNetwork network() {
        return null;
    }

    //  ----------------------
    //  Lifecycle Dependencies
    //  ----------------------

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // In the HALF state the controller's pick depends on the request count, so lifecycle
        // events can reach a different mediator than the last load used.
        controller.mediator().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        controller.mediator().onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        controller.mediator().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        controller.mediator().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        controller.mediator().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        controller.mediator().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        controller.mediator().onActivityDestroyed(activity);
    }

}
