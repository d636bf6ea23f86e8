/*
 * Manages interstitial ads by sending load and show requests to a configurable mediator, built
 * over Tapjoy, MoPub and elastic mediators, with a backfill mediator as fallback. init must run
 * first because it creates the listener list, both mediators and the background advertising-ID
 * lookup. Loads are accepted only on the UI thread. While one load is running, further requests
 * just queue their listeners, and this manager, as the mediator's load listener, hands the single
 * result to all of them. Each show wraps the caller's listener, so that a failed show turns into a
 * backfill show when a backfill ad is ready. The activity lifecycle callbacks are forwarded to
 * both mediators.
 */
package com.cydero.ads.interstitial.impls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cydero.ads.Ads;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.interstitial.mediators.BackfillMediator;
import com.cydero.ads.interstitial.mediators.configurable.ConfigLoader;
import com.cydero.ads.interstitial.mediators.configurable.ConfigurableMediator;
import com.cydero.ads.interstitial.mediators.configurable.ConfigurableMediatorController;
import com.cydero.ads.interstitial.mediators.elastic.ElasticMediator;
import com.cydero.ads.interstitial.mediators.elastic.ElasticMediatorController;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.networks.tapjoy.TapjoyMediator;
import com.cydero.ads.noop.NoOpInterstitialProviderLoadListener;
import com.cydero.ads.utils.AdvertisingIdSource;
import com.cydero.ads.utils.CalledFromWrongThreadException;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InterstitialAdManagerImpl implements InterstitialAdManager, InterstitialProviderLoadListener, AdvertisingIdSource {

    private static final String TAG = InterstitialAdManagerImpl.class.getSimpleName();

    /**
     * Callers waiting on the current load. Each load result empties the list, so every listener
     * hears at most one result.
     */
    protected List<InterstitialLoadListener> loadListeners;

    protected InterstitialAdMediator mediator;

    protected BackfillMediator backfill;

    /**
     * True from the start of a mediator load until onInterstitialReady or
     * onInterstitialLoadFailure. It keeps a second mediator load from starting while one is
     * running.
     */
    private boolean currentlyLoading;
    /**
     * Set only by ManagerShowListener: true after a shown event whose wrapped listener is
     * non-null, false after a dismissal or a show failure.
     */
    private boolean currentlyShowing;

    // null until the background request for the ID completes
    private volatile String advertisingId;

    public InterstitialAdManager init(final Application application) {
        loadListeners = new ArrayList<>();
        mediator = initStandardMediator(application);
        backfill = initBackfillMediator();

        // A repeated init clears any earlier ID, so getAdvertisingId returns null until the new
        // lookup finishes.
        advertisingId = null;
        requestAdvertisingIdAsync(application);

        return this;
    }

    protected BackfillMediator initBackfillMediator() {
        return new BackfillMediator(Providers.getInstance().getGooglePlayBackfill());
    }

    protected InterstitialAdMediator initStandardMediator(Application application) {
        // The same Tapjoy and MoPub mediator instances are shared by the elastic controller and
        // the configurable controller. The configurable mediator picks among them using the config
        // that ConfigLoader reads for this package.
        TapjoyMediator tapjoyMediator = new TapjoyMediator(Providers.getInstance().getTapjoy(application),
                Ads.getConfig().getNetworkConfig().getTapjoyConfig());
        MopubMediator mopubMediator = Providers.getInstance().getMopubMediator();
        ElasticMediator elasticMediator = new ElasticMediator(
                new ElasticMediatorController(
                        tapjoyMediator,
                        mopubMediator));

        ConfigurableMediatorController mediatorController =
                new ConfigurableMediatorController(
                        tapjoyMediator,
                        mopubMediator,
                        elasticMediator, this);
        ConfigLoader configLoader = new ConfigLoader(application.getPackageName(), Ads.getConfig());
        return new ConfigurableMediator(mediatorController, configLoader);
    }

    @Override
    public void loadInterstitialAd(Activity currentActivity, InterstitialLoadListener loadListener) {
        // A call off the UI thread is only logged, and its listener is never called back.
        if (!isOnUiThread()) {
            logAndroidError(
                    "Load/show ad methods must be called on the UI thread",
                    new CalledFromWrongThreadException()
            );

            return;
        }

        // The listener is registered before the loading check. A request made while a load is
        // running therefore still gets that load's result; for example, two calls in a row start
        // one mediator load and notify two listeners.
        loadListeners.add(loadListener);
        logEvent(EventType.AD_LOAD_REQUESTED);
        if (!isLoading()) {
            currentlyLoading = true;
            mediator.loadInterstitialAd(currentActivity, this);
        } else {
            // Logged as a failure although the listener stays queued and will still receive the
            // running load's result.
            logError(EventType.AD_LOAD_FAILED,
                    new Pair<>("Extra", "Ad Already Loading, registering listener"),
                    AdLog.reasonExtra(AdFailureReason.ALREADY_LOADING));
        }

        // After the standard network choices have been made, if the backfill loader is empty, fill it, but do
        // not overwrite an active backfill.
        if (backfill.status() == BackfillMediator.BackfillStatus.EMPTY) {
            // The backfill result goes to a no-op listener, so callers learn nothing of it. It is
            // used only through status() when a show fails.
            backfill.loadInterstitialAd(currentActivity, new NoOpInterstitialProviderLoadListener());
        }
    }

    @Override
    public void showInterstitialAd(Activity currentActivity, InterstitialShowListener showListener) {
        if (!isOnUiThread()) {
            logAndroidError(
                    "Load/show ad methods must be called on the UI thread",
                    new CalledFromWrongThreadException()
            );

            return;
        }

        logEvent(EventType.AD_DISPLAY_REQUESTED);
        if (!isShowing()) {
            // The mediator receives a wrapper, which updates currentlyShowing and can fall back to
            // the backfill.
            mediator.showInterstitialAd(currentActivity, createInterstitialShowListener(showListener));
        } else {
            logError(EventType.AD_DISPLAY_FAILED,
                    new Pair<String, Object>("Error", "Ad already showing"),
                    AdLog.reasonExtra(AdFailureReason.INTERSTITIAL_ALREADY_DISPLAYING));
            // A show requested while another is showing fails at once, without reaching either
            // mediator.
            showListener.onFailure(AdFailureReason.INTERSTITIAL_ALREADY_DISPLAYING);
        }
    }

    /**
     * Wraps the listener so that a failed show falls back to a ready backfill ad when there is a current activity.
     */
    @NonNull
    private ManagerShowListener createInterstitialShowListener(final InterstitialShowListener showListener) {
        return new ManagerShowListener(showListener) {
            @Override
            public void onInterstitialShowFailure(AdFailureReason reason) {
                // The fallback needs both a current activity and a READY backfill. Otherwise the
                // normal failure path runs.
                if (getCurrentActivity() != null &&
                        backfill.status() == BackfillMediator.BackfillStatus.READY) {
                    // The backfill gets a plain ManagerShowListener flagged as backfill, so its
                    // events are logged with Type=Backfill. Its own failure goes straight to the
                    // caller, with no further fallback.
                    backfill.showInterstitialAd(
                            getCurrentActivity(),
                            new ManagerShowListener(showListener, true));
                } else {
                    super.onInterstitialShowFailure(reason);
                }
            }
        };
    }

    // Provides callback for standard network mediator
    @Override
    public void onInterstitialReady() {
        logEvent(EventType.AD_LOAD_SUCCEEDED);
        // Every queued listener gets the same result once. Clearing the list and resetting the
        // flag first let a request from a listener start a new load.
        List<InterstitialLoadListener> listeners = new ArrayList<>(loadListeners);
        loadListeners.clear();
        currentlyLoading = false;
        for(InterstitialLoadListener listener : listeners) {
            listener.onInterstitialReady();
        }
    }

    // Provides callback for standard network mediator
    @Override
    public void onInterstitialLoadFailure(AdFailureReason reason) {
        logError(EventType.AD_LOAD_FAILED, AdLog.reasonExtra(reason));
        // Works like onInterstitialReady: each queued listener receives this failure reason once.
        List<InterstitialLoadListener> listeners = new ArrayList<>(loadListeners);
        loadListeners.clear();
        currentlyLoading = false;
        for(InterstitialLoadListener listener : listeners) {
            listener.onFailure(reason);
        }
    }

    /**
     * Activity lifecycle forwarding to both the main mediation provider and the backfill
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // For every lifecycle event, the main mediator is notified before the backfill.
        mediator.onActivityCreated(activity, savedInstanceState);
        backfill.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mediator.onActivityStarted(activity);
        backfill.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mediator.onActivityResumed(activity);
        backfill.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mediator.onActivityPaused(activity);
        backfill.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mediator.onActivityStopped(activity);
        backfill.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mediator.onActivitySaveInstanceState(activity, outState);
        backfill.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mediator.onActivityDestroyed(activity);
        backfill.onActivityDestroyed(activity);
    }

    /**
     * Protected so that subclasses can replace the thread check, the state queries and the
     * activity lookup.
     */
    protected boolean isOnUiThread() {
        return Utils.isOnUiThread();
    }

    protected boolean isLoading() {
        return currentlyLoading;
    }

    protected boolean isShowing() {
        return currentlyShowing;
    }

    protected Activity getCurrentActivity() {
        return Ads.getCurrentActivity();
    }

    /**
     * The extras are passed to AdLog unchanged and logged at the SYSTEM layer for interstitials.
     */
    protected void logError(EventType eventType, Pair<String, Object>... extras) {
        AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, eventType, extras);
    }

    protected void logAndroidError(String message, Exception e) {
        Log.e(TAG, message, e);
    }

    protected void logEvent(EventType eventType) {
        AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, eventType);
    }

    @Nullable
    @Override
    public String getAdvertisingId() {
        // Returns null until the background lookup succeeds, and keeps returning null if the
        // lookup fails.
        return advertisingId;
    }

    protected void requestAdvertisingIdAsync(final Application application) {
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not be called on the main
        // thread, so it runs on a separate thread started by init.
        Thread getAdIdThread = new Thread() {
            @Override
            public void run() {
                requestAdvertisingId(application);
            }
        };

        getAdIdThread.start();
    }

    private void requestAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // Each of the caught exceptions leaves adInfo null, so the field is not written.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            // Error connecting to Google Play services; the ID stays null.
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
        } catch (GooglePlayServicesRepairableException e) {
        }

        if (adInfo != null) {
            synchronized (this) {
                // The field is volatile, so UI-thread readers of getAdvertisingId see the value
                // once it is written.
                advertisingId = adInfo.getId();
            }
        }
    }

    /**
     * Turns provider show events into calls on the caller's InterstitialShowListener, keeps the
     * manager's currentlyShowing flag up to date, and logs every event.
     */
    private class ManagerShowListener implements InterstitialProviderShowListener {
        InterstitialShowListener wrappedListener;
        boolean isBackfill;

        private ManagerShowListener(InterstitialShowListener showListener) {
            this(showListener, false);
        }

        private ManagerShowListener(InterstitialShowListener showListener, boolean isBackfill) {
            wrappedListener = showListener;
            this.isBackfill = isBackfill;
        }

        /**
         * When isBackfill is set, an extra Type=Backfill pair is added to each log entry.
         */
        private void log(SystemLayer layer, AdNetwork network, AdType type, EventType event, AdFailureReason reason) {
            if (isBackfill) {
                AdLog.log(layer, network, type, event, AdLog.reasonExtra(reason), new Pair<String, Object>("Type", "Backfill"));
            } else {
                AdLog.log(layer, network, type, event, AdLog.reasonExtra(reason));
            }
        }

        private void log(SystemLayer layer, AdNetwork network, AdType type, EventType event) {
            if (isBackfill) {
                AdLog.log(layer, network, type, event, new Pair<String, Object>("Type", "Backfill"));
            } else {
                AdLog.log(layer, network, type, event);
            }
        }

        @Override
        public void onInterstitialShown() {
            log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
            if(wrappedListener != null) {
                // The flag is set only when a wrapped listener exists, so a shown event with a
                // null listener leaves currentlyShowing false.
                currentlyShowing = true;
                wrappedListener.onInterstitialShown();
            }
        }

        @Override
        public void onInterstitialDismissed() {
            log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
            // Reset even without a wrapped listener, so a later show is not blocked.
            currentlyShowing = false;
            if(wrappedListener != null) {
                wrappedListener.onInterstitialFinished();
            }
        }

        @Override
        public void onRemoveAds(Context context) {
            // The remove-ads request is sent only as a local in-process broadcast, for receivers
            // registered with LocalBroadcastManager. The wrapped listener is not told about it.
            Intent removeAdsIntent = new Intent("com.cydero.ads.remove_ads");
            LocalBroadcastManager.getInstance(context).sendBroadcast(removeAdsIntent);
        }

        @Override
        public void onInterstitialShowFailure(AdFailureReason reason) {
            log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, reason);
            // Reset before the caller is notified, so a show requested from inside onFailure is
            // not rejected as already showing.
            currentlyShowing = false;
            if(wrappedListener != null) {
                wrappedListener.onFailure(reason);
            }
        }

        @Override
        public void onInterstitialClicked() {
            // Clicks are only logged; the caller's listener is not notified.
            log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_CLICKED);
        }
    }
}
