package com.cydero.ads.interstitial.mediators.elastic;

import android.app.Activity;

import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

public class ElasticMediatorController {

    // Components
    private final InterstitialAdMediator primary;
    private final InterstitialAdMediator secondary;

    // Constants
    public static final int FAILURE_LIMIT = 5;
    public static final int SUCCESS_TO_RESTORE_PRIMARY = 3;
    public static final int HALF_STATE_SECONDARY_RATIO = 10;

    public ElasticMediatorController(InterstitialAdMediator primary, InterstitialAdMediator secondary) {
        this.primary = primary;
        this.secondary = secondary;
        this.breakerState = BreakerState.OPEN;
    }

    // Responsible for sending traffic to the desired mediator, and, based on the results, determine the state of the breaker
    protected BreakerState breakerState;

    // Responsible for tracking how many of the same result came back in a row, usually reset at breaker state change
    private int consecutivePrimaryLoadFailures;
    private int consecutivePrimaryLoadSuccesses;

    // Tracks just how many requests we've made in the HALF state to ensure we only send occasionally to primary to try to re-enable it
    private int halfStateRequestCount;

    protected enum BreakerState {
        OPEN,
        HALF,
        CLOSED
    }

    public InterstitialAdMediator mediator() {

        // If the breaker is open, best position: use primary
        if (breakerState == BreakerState.OPEN) {
            return primary;

        // If the breaker is closed, best position: use secondary
        } else if (breakerState == BreakerState.CLOSED) {
            return secondary;

        // If the breaker is half closed, try to seek a request to primary every 10 requests -- if not, secondary
        } else {
            if (sendTestRequestToPrimary()) {
                return primary;
            } else {
                return secondary;
            }
        }

    }

    public void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener) {
        InterstitialAdMediator selectedMediator = this.mediator();
        boolean isPrimary = selectedMediator == primary;

        this.loadInterstitialAdWithMediator(selectedMediator, isPrimary, activity, listener);
    }

    protected void loadInterstitialAdWithMediator(InterstitialAdMediator mediator, boolean isPrimary, Activity activity, InterstitialProviderLoadListener listener) {

        if (breakerState == BreakerState.HALF) {
            this.halfStateRequestCount += 1;
        }

        if (isPrimary) {
            mediator.loadInterstitialAd(activity, recordPrimaryResult(listener));
        } else {
            mediator.loadInterstitialAd(activity, listener);
        }

    }

    public InterstitialProviderLoadListener recordPrimaryResult(final InterstitialProviderLoadListener listener) {
        return new InterstitialProviderLoadListener() {

            @Override
            public void onInterstitialReady() {
                ElasticMediatorController.this.primarySucceeded();
                listener.onInterstitialReady();
            }

            @Override
            public void onInterstitialLoadFailure(AdFailureReason reason) {
                ElasticMediatorController.this.primaryFailed();
                listener.onInterstitialLoadFailure(reason);
            }
        };
    }


    protected void setBreakerState(BreakerState newBreakerState) {
        if (this.breakerState != newBreakerState) {
            this.breakerState = newBreakerState;

            this.consecutivePrimaryLoadSuccesses = 0;
            this.consecutivePrimaryLoadFailures = 0;
            this.halfStateRequestCount = 0;
        }
    }

    private boolean sendTestRequestToPrimary() {
        return ((this.halfStateRequestCount + 1) % HALF_STATE_SECONDARY_RATIO) == 0;
    }

    private void primaryFailed() {
        this.consecutivePrimaryLoadFailures += 1;
        this.consecutivePrimaryLoadSuccesses = 0;

        if (this.consecutivePrimaryLoadFailures == FAILURE_LIMIT) {
            setBreakerState(BreakerState.HALF);
            AdEventManager.postEvent(EventType.AD_MEDIATOR_BACKUP_ENABLED, AdFailureReason.NETWORK_ERROR, AdNetwork.None, AdType.INTERSTITIAL, false);
        }
    }

    private void primarySucceeded() {
        this.consecutivePrimaryLoadSuccesses += 1;
        this.consecutivePrimaryLoadFailures = 0;

        if (this.breakerState == BreakerState.HALF && this.consecutivePrimaryLoadSuccesses == SUCCESS_TO_RESTORE_PRIMARY) {
            setBreakerState(BreakerState.OPEN);
            AdEventManager.postEvent(EventType.AD_MEDIATOR_BACKUP_DISABLED, AdFailureReason.NETWORK_ERROR, AdNetwork.None, AdType.INTERSTITIAL, false);
        }
    }

}
