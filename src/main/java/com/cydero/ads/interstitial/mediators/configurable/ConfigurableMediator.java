/*
 * Forwards every interstitial and activity-lifecycle call to whichever mediator
 * ConfigurableMediatorController currently selects, and refreshes the remote config as a side
 * effect of loads and shows. A ConfigLoader fetches the config at most once per expiration
 * interval, and its results come back here as listener callbacks. A loaded config is passed to
 * controller.setConfig, and a failure resets the controller to the default config. The controller
 * may therefore switch mediators between calls.
 */
package com.cydero.ads.interstitial.mediators.configurable;

import android.app.Activity;
import android.os.Bundle;

import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.utils.logging.enums.AdNetwork;

import java.util.Date;

/**
 * This object delegates to a single, internal mediator object and provides requests for
 * configuration updates.
 */
public class ConfigurableMediator implements InterstitialAdMediator, ConfigLoader.ConfigurationLoadListener {

    // State
    private final ConfigurableMediatorController controller;
    private final ConfigLoader configLoader;
    private Date lastRequest;

    // Configs
    protected final long configExpirationInterval;

    public ConfigurableMediator(ConfigurableMediatorController controller, ConfigLoader configLoader) {
        // 5 * 60 * 1000 = 300000 ms.
        this(controller, configLoader, 5 * 60 * 1000); // Default to five minutes
    }

    @SuppressWarnings("WeakerAccess")
    public ConfigurableMediator(ConfigurableMediatorController controller, ConfigLoader configLoader, long configExpirationMilliseconds) {
        this.controller = controller;
        this.configLoader = configLoader;
        // Registers this object as the loader's only listener, so config results reach the
        // controller through onConfigurationLoaded and onConfigurationLoadFailed.
        this.configLoader.setListener(this);
        this.configExpirationInterval = configExpirationMilliseconds;

        // Set that last request was at least one interval ago, so it will request immediately
        this.lastRequest = new Date((new Date()).getTime() - this.configExpirationInterval);
    }

    @Override
    public void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener) {
        // The request goes to the current mediator first; a config fetched by updateConfig can
        // only change the mediator used by later calls.
        controller.mediator().loadInterstitialAd(activity, listener);
        updateConfig();
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
        controller.mediator().showInterstitialAd(activity, listener);
        updateConfig();
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        controller.mediator().registerInterstitialInvalidationListener(listener);
    }

    @Override
    public void invalidateInterstitial() {
        controller.mediator().invalidateInterstitial();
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
        // Each lifecycle event goes to the mediator the controller picks at the moment of the
        // event.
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

    //  ----------------------------
    //  ConfigurationLoadListener Conformity
    //  ----------------------------

    @Override
    public void onConfigurationLoaded(MediationConfig config) {
        // The controller invalidates its previous pick when the config differs, then switches.
        controller.setConfig(config);
    }

    @Override
    public void onConfigurationLoadFailed(Exception e) {
        // A failed fetch resets to the default config of 100% auto, which routes all traffic to
        // the elastic mediator.
        controller.useDefaultMediator();
    }

    protected void updateConfig() {
        Date now = new Date();

        if (this.isRemoteConfigExpired(now, lastRequest)) {
            // The timestamp is set before the request is sent, so calls made while a download is
            // pending do not start another. After a failure, the next attempt also waits a full
            // interval.
            lastRequest = new Date();
            configLoader.requestRemoteConfiguration();
        }

    }

    protected boolean isRemoteConfigExpired(Date newDate, Date oldDate) {
        // With a 300000 ms interval, a gap of 299999 ms is not expired but 300000 ms is. The
        // constructor backdates lastRequest by one interval, so the first load or show always
        // requests.
        return (newDate.getTime() - oldDate.getTime()) >= this.configExpirationInterval;
    }

}
