/*
 * Keeps one Placement per context name in a map. A load creates a TJPlacement, stores it under its
 * name and requests content; a show looks the name up and proceeds only if Tapjoy reports the
 * content ready. Each Placement is the listener for its own request, so every callback knows its
 * name and listeners and can remove itself from the map. loadIncentivized is the same load under
 * the configured incentivized name. The invalidation methods match InterstitialAdMediator's
 * signatures but act only on the configured interstitial name.
 */
package com.cydero.ads.networks.tapjoy;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderLoadListener;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderShowListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads and shows Tapjoy placements by name. A placement is kept from its load until it is shown,
 * fails or is invalidated.
 */
public class TapjoyProvider implements IncentivizedAdProvider {
    private final Application application;
    private final TapjoyConfig config;
    /**
     * Keyed by context. A second load under the same name replaces the entry, and the identity
     * checks in the callbacks keep late callbacks of the older Placement from removing the newer
     * one.
     */
    private final Map<String, Placement> placements = new HashMap<>();
    /**
     * Listeners are kept in registration order, each at most once.
     */
    private final List<InterstitialInvalidationListener> invalidationListeners = new ArrayList<>();

    public TapjoyProvider(Application application, TapjoyConfig config) {
        this.application = application;
        this.config = config;
    }

    public void loadContextualAd(Activity activity, String context, ContextualAdProviderLoadListener listener) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.Tapjoy, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED,
                new Pair<String, Object>("Placement", context));
        Placement placement = new Placement(context, listener);
        // Stored before requestContent, so a failure reported during the call finds this Placement
        // in the map and removes it.
        placements.put(context, placement);
        placement.tjPlacement.requestContent();
    }

    public void showContextualAd(Activity activity, String context, ContextualAdProviderShowListener listener) {
        Placement placement = placements.get(context);
        // Fails with NO_AD_AVAILABLE both for a name that was never loaded or has already been
        // shown or failed, and for one still pending. A pending placement stays in the map.
        if (placement == null || !placement.tjPlacement.isContentReady()) {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.Tapjoy, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
                    new Pair<String, Object>("Placement", context), AdLog.reasonExtra(AdFailureReason.NO_AD_AVAILABLE));
            listener.onFailure(AdFailureReason.NO_AD_AVAILABLE, context);
            return;
        }
        // Set before showContent because onContentShow and onContentDismiss report to it.
        placement.showListener = listener;
        placement.tjPlacement.showContent();
    }

    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!invalidationListeners.contains(listener)) invalidationListeners.add(listener);
    }

    public void invalidateInterstitial() {
        // Removes only the configured interstitial name, loaded or not, then notifies each
        // listener with this provider as source; other names, such as the incentivized one, are
        // untouched.
        placements.remove(config.interstitialPlacement);
        for (InterstitialInvalidationListener listener : invalidationListeners) {
            listener.onInterstitialInvalidated(this);
        }
    }

    @Override
    public void loadIncentivized(Activity activity, final IncentivizedProviderLoadListener listener) {
        // Adapts the contextual listener to the incentivized one. With
        // TapjoyConfig("interstitial", "rewarded") this loads the placement named "rewarded"; the
        // context string is dropped and the reason passed on, which is NO_AD_AVAILABLE for every
        // failure this class reports.
        loadContextualAd(activity, config.incentivizedPlacement, new ContextualAdProviderLoadListener() {
            @Override public void onContextualAdReady(String context) { listener.ready(); }
            @Override public void onFailure(AdFailureReason reason, String context) { listener.failure(reason); }
        });
    }

    /**
     * One requested placement and the listeners its callbacks go to.
     */
    private class Placement implements TJPlacementListener {
        final String context;
        final TJPlacement tjPlacement;
        final ContextualAdProviderLoadListener loadListener;
        /**
         * Null until showContextualAd assigns it.
         */
        ContextualAdProviderShowListener showListener;

        Placement(String context, ContextualAdProviderLoadListener loadListener) {
            this.context = context;
            this.loadListener = loadListener;
            // Created with this object as listener, so Tapjoy's callbacks come back to the object
            // holding the name and listeners. It is built with the provider's application, not the
            // calling activity.
            this.tjPlacement = new TJPlacement(application, context, this);
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.Tapjoy, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED,
                    new Pair<String, Object>("Placement", context));
            // The entry stays in the map, which is what lets showContextualAd find it later.
            loadListener.onContextualAdReady(context);
        }

        @Override
        public void onRequestFailure(TJPlacement placement, String error) {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.Tapjoy, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
                    new Pair<String, Object>("Placement", context), new Pair<String, Object>("Error", error));
            // Removes the entry only if the map still holds this Placement, so an older request
            // that fails doesn't evict a newer load of the same name.
            if (placements.get(context) == this) placements.remove(context);
            loadListener.onFailure(AdFailureReason.NO_AD_AVAILABLE, context);
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.Tapjoy, AdType.INTERSTITIAL, EventType.AD_DISPLAYED,
                    new Pair<String, Object>("Placement", context));
            // Removed once shown, so showContextualAd can't show the same placement twice; this
            // object still receives the dismiss callback.
            if (placements.get(context) == this) placements.remove(context);
            showListener.onContextualAdShowing(context);
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.Tapjoy, AdType.INTERSTITIAL, EventType.AD_DISMISSED,
                    new Pair<String, Object>("Placement", context));
            // The map is not touched here, since the entry was already removed when the content
            // showed.
            showListener.onContextualAdDismissed(context);
        }
    }
}
