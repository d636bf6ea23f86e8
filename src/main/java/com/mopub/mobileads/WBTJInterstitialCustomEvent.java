/*
 * A MoPub interstitial adapter that hands loading and showing to a TapjoyInterstitial and acts as
 * that object's listener. Each callback is forwarded to MoPub's listener and also posted to
 * AdEventManager as a Tapjoy interstitial event. A TapjoyController decides on both load and show
 * whether Tapjoy mediation runs; when it is off, MoPub is told the request was cancelled.
 * loadInterstitial must run before the other calls, because it stores the listener and may replace
 * the controller from local extras.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.cydero.ads.interstitial.mediators.configurable.MediationConfig;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.TapjoyController;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

import java.util.Map;

public class WBTJInterstitialCustomEvent extends CustomEventInterstitial
        implements CustomEventInterstitial.CustomEventInterstitialListener {
    /**
     * Starts from the default mediation config, and stays in use unless the local extras supply
     * another controller on load.
     */
    private TapjoyController controller = new TapjoyControllerDefault(MediationConfig.defaultConfig());

    private CustomEventInterstitialListener listener;
    /**
     * Built through the protected factory when the object is constructed, so a subclass can supply
     * its own instance.
     */
    private TapjoyInterstitial tapjoyInterstitial = createTapjoyInterstitial();

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localEx,
                                    Map<String, String> serverEx) {
        listener = customEventInterstitialListener;
        setControllerFromExtras(localEx);
        postEvent(EventType.AD_LOAD_REQUESTED);
        if (controller.isTapjoyMediationEnabled()) {
            // Passing this as the listener routes every Tapjoy callback through the overrides
            // below, which add analytics before reaching MoPub.
            tapjoyInterstitial.loadInterstitial(context, this, localEx, serverEx);
        } else {
            // Only AD_LOAD_REQUESTED is posted on this path; no load-failure event follows.
            listener.onInterstitialFailed(MoPubErrorCode.CANCELLED);
        }
    }

    @Override
    protected void showInterstitial() {
        postEvent(EventType.AD_DISPLAY_REQUESTED);
        if (controller.isTapjoyMediationEnabled()) {
            tapjoyInterstitial.showInterstitial();
        } else {
            listener.onInterstitialFailed(MoPubErrorCode.CANCELLED);
            postEvent(EventType.AD_DISPLAY_FAILED, AdFailureReason.UNSPECIFIED);
        }
    }

    @Override
    protected void onInvalidate() {
        tapjoyInterstitial.onInvalidate();
    }

    //
    // CustomEventInterstitialListener overrides
    //
    @Override
    public void onInterstitialLoaded() {
        listener.onInterstitialLoaded();
        postEvent(EventType.AD_LOAD_SUCCEEDED, AdFailureReason.NONE);
    }

    @Override
    public void onInterstitialFailed(final MoPubErrorCode errorCode) {
        listener.onInterstitialFailed(errorCode);
        // Every load failure is logged as NETWORK_ERROR, whatever MoPub error code arrived.
        postEvent(EventType.AD_LOAD_FAILED, AdFailureReason.NETWORK_ERROR);
    }

    @Override
    public void onInterstitialShown() {
        listener.onInterstitialShown();
        postEvent(EventType.AD_DISPLAYED);
        // One show yields two events: a display and then an impression.
        postEvent(EventType.AD_IMPRESSION);
    }

    @Override
    public void onInterstitialClicked() {
        listener.onInterstitialClicked();
        postEvent(EventType.AD_CLICKED);
    }

    @Override
    public void onLeaveApplication() {
        // Forwarded without posting an analytics event.
        listener.onLeaveApplication();
    }

    @Override
    public void onInterstitialDismissed() {
        listener.onInterstitialDismissed();
        postEvent(EventType.AD_DISMISSED);
    }

    //
    // Protected methods
    //
    protected TapjoyInterstitial createTapjoyInterstitial() {
        return new TapjoyInterstitial();
    }

    private void setControllerFromExtras(Map<String, Object> localEx) {
        // A missing key or a value of another type fails the instanceof check, so the current
        // controller is kept.
        if (localEx.get("CYDERO_TJ_CONTROLLER") instanceof TapjoyController) {
            controller = (TapjoyController) localEx.get("CYDERO_TJ_CONTROLLER");
        }
    }

    private void postEvent(EventType eventType) {
        postEvent(eventType, AdFailureReason.NONE);
    }

    private void postEvent(EventType eventType, AdFailureReason adFailureReason) {
        AdEventManager.postEvent(
                eventType,
                adFailureReason,
                AdNetwork.Tapjoy,
                AdType.INTERSTITIAL,
                false
        );
    }

    private class TapjoyControllerDefault implements TapjoyController {
        private final MediationConfig config;

        TapjoyControllerDefault(MediationConfig configInstance) {
            this.config = configInstance;
        }

        @Override
        public boolean isTapjoyMediationEnabled() {
            // Either nonzero rate enables mediation; for example, tapjoyRate 0 with autoRate 0
            // disables it, while a negative rate still enables it.
            return config.getTapjoyRate() != 0 || config.getAutoRate() != 0;
        }
    }
}
