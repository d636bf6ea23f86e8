/*
 * Adapts MoPub interstitials and banners to the mediation interfaces, logs each step through AdLog
 * and maps MoPub error codes to AdFailureReason. One interstitial field goes through two phases: a
 * load listener reports ready or failed, then a show swaps in a show listener that reports shown,
 * dismissed or failed and destroys the ad. As an activity lifecycle callback, it also treats
 * resuming a non-MoPub activity after a MoPub one as a dismissal, and releases the interstitial
 * when its activity is destroyed. The showListener field is shared by these paths, so each show
 * reports its dismissal at most once. Banners are created with autorefresh off, handed to the
 * caller, then loaded with Appnexus prebid keywords applied around the request.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;
import android.util.Pair;

import com.mopub.common.MoPubBrowser;
import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.cydero.ads.Ads;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdMediator;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.banner.prebid.AppnexusPrebid;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The lifecycle overrides below run only if an instance is registered with the application's
 * activity lifecycle callbacks.
 */
public class MopubMediator extends EmptyActivityLifecycleCallbacks implements InterstitialAdMediator, BannerAdMediator {
    // region Fields
    MopubConfig config;
    /**
     * Adds and removes prebid keywords on banner views around each banner request.
     */
    AppnexusPrebid appnexus;
    /**
     * Null before the first load, and set back to null after a load failure or when its activity
     * is destroyed.
     */
    MoPubInterstitial moPubInterstitial;

    /**
     * True when the last resumed activity was one of MoPub's own screens; the next resume compares
     * against it.
     */
    private boolean wasShowingMopubActivity;
    /**
     * Notified, in registration order, whenever the interstitial becomes unusable; duplicates are
     * rejected on registration.
     */
    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();
    /**
     * Set from the start of a show until its failure or first dismissal report. loadInterstitialAd
     * reads it to avoid destroying an ad that is on screen.
     */
    @Nullable
    private InterstitialProviderShowListener showListener;
    /**
     * Each load applies this map. setLocalInterstitialExtras replaces it.
     */
    private Map<String, Object> localInterstitialExtras = new HashMap<>();
    // endregion

    // region Construction
    public MopubMediator(MopubConfig config, AppnexusPrebid appnexusPrebid) {
        this.config = config;
        this.appnexus = appnexusPrebid;
        moPubInterstitial = null;
    }
    // endregion

    // region Interstitial
    @Override
    public void loadInterstitialAd(final Activity activity, final InterstitialProviderLoadListener listener) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);

        // Every load creates a new interstitial and replaces the field. The one it replaces is
        // released here, unless it is showing: its show listener releases that one.
        if (moPubInterstitial != null && showListener == null) moPubInterstitial.destroy();
        moPubInterstitial = createInterstitialAd(activity, config.interstitialId);
        // Keywords are applied only when the store yields a non-null string.
        if (getKeywords() != null) moPubInterstitial.setKeywords(getKeywords());
        moPubInterstitial.setLocalExtras(getLocalInterstitialExtras());
        // The listener is attached before load() so the load result reaches this caller.
        moPubInterstitial.setInterstitialAdListener(createInterstitialLoadListener(listener));
        moPubInterstitial.load();
    }

    protected DefaultInterstitialAdListener createInterstitialLoadListener(final InterstitialProviderLoadListener listener) {
        return new DefaultInterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
                // No field changes on success; the ready interstitial stays in the field for
                // showInterstitialAd.
                listener.onInterstitialReady();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // Try to recognize what the actual error is and report that instead
                AdFailureReason failureReason = getFailureReason(errorCode);

                AdLog.log(
                    SystemLayer.MEDIATOR , AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED
                    , new Pair<>("Error", errorCode)
                    , AdLog.reasonExtra(failureReason)
                );

                // Invalidation listeners are told before the load listener. The field is released
                // before the load listener hears, so a load that it starts keeps its interstitial,
                // and a later show reports NO_AD_AVAILABLE.
                invalidateInterstitial();
                moPubInterstitial.destroy();
                moPubInterstitial = null;
                listener.onInterstitialLoadFailure(failureReason);
            }
        };
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED);

        // Nothing to show covers two cases: no load has succeeded since the last release, or MoPub
        // reports the ad as not ready yet.
        if (moPubInterstitial == null || !moPubInterstitial.isReady()) {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED
                    , AdLog.reasonExtra(AdFailureReason.NO_AD_AVAILABLE));
            // Invalidation listeners hear of the failure before the show listener does.
            invalidateInterstitial();
            listener.onInterstitialShowFailure(AdFailureReason.NO_AD_AVAILABLE);
        } else {
            // Stored before show() so the show callbacks and onActivityResumed can match and clear
            // it.
            showListener = listener;
            // This replaces the load listener, so load callbacks no longer reach the load caller.
            moPubInterstitial.setInterstitialAdListener(createInterstitialShowListener(listener));
            moPubInterstitial.show();
        }
    }

    protected DefaultInterstitialAdListener createInterstitialShowListener(final InterstitialProviderShowListener listener) {
        return new DefaultInterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // If the interstitial reloads while this listener is attached, it is shown at
                // once, and this listener stays attached.
                interstitial.setInterstitialAdListener(this);
                interstitial.show();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // Try to recognize what the actual error is and report that instead
                AdFailureReason failureReason = getFailureReason(errorCode);

                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED
                        , new Pair<>("Error", errorCode)
                        , AdLog.reasonExtra(failureReason));

                // The failed ad is detached and destroyed here, but the field is not cleared; the
                // next load or activity destruction replaces it.
                if (interstitial != null) {
                    interstitial.setInterstitialAdListener(null);
                    interstitial.destroy();
                }
                // With showListener cleared, the next load may destroy the field's interstitial
                // instead of leaving it to this listener.
                showListener = null;
                listener.onInterstitialShowFailure(failureReason);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
                listener.onInterstitialShown();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
                if (interstitial != null) {
                    interstitial.setInterstitialAdListener(null);
                    interstitial.destroy();
                }
                // Reported only if onActivityResumed has not reported it already; cleared so it
                // does not report it after this callback.
                if (showListener == listener) {
                    showListener = null;
                    listener.onInterstitialDismissed();
                }
            }
        };
    }

    @Override
    public void invalidateInterstitial() {
        // Called from here on a load failure, on a show with nothing ready, and when the
        // interstitial's activity is destroyed.
        for (InterstitialInvalidationListener listener : interstitialInvalidationListeners)
            listener.onInterstitialInvalidated(this);
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        // contains uses equals, so registering the same listener twice has no effect.
        if (!interstitialInvalidationListeners.contains(listener)) interstitialInvalidationListeners.add(listener);
    }
    // endregion

    // region Activity Callbacks
    @Override public void onActivityPaused(Activity activity) { /* not needed */ }
    @Override
    public void onActivityResumed(Activity activity) {
        // Example: a show opens MoPubActivity, whose resume sets wasShowingMopubActivity to true.
        // Closing it resumes the host activity, so dismissal is reported here and showListener is
        // cleared. The later onInterstitialDismissed then finds showListener != listener and does
        // not report it again.
        if (wasShowingMopubActivity && showListener != null && !isMopubActivity(activity)) {
            // returning from a MoPub activity means the interstitial was dismissed
            showListener.onInterstitialDismissed();
            showListener = null;
        }
        // Updated on every resume, including the one that just reported a dismissal.
        wasShowingMopubActivity = isMopubActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the activity that the interstitial was created with triggers the release.
        if (moPubInterstitial != null && moPubInterstitial.getActivity().equals(activity)) {
            // release the interstitial bound to the destroyed activity
            invalidateInterstitial();
            moPubInterstitial.destroy();
            moPubInterstitial = null;
        }
    }

    /**
     * Any of these four activity types counts as a MoPub screen.
     */
    private static boolean isMopubActivity(Activity top) {
        return top instanceof MoPubActivity
            || top instanceof MraidActivity
            || top instanceof MraidVideoPlayerActivity
            || top instanceof MoPubBrowser;
    }
    // endregion

    protected MoPubInterstitial createInterstitialAd(Activity activity, String id) {
        // Each call to loadInterstitialAd calls this factory once.
        return new MoPubInterstitial(activity, id);
    }

    protected MoPubView createMoPubBannerAd(Activity activity) {
        return new MoPubView(activity);
    }

    @Override
    public void createBannerAd(final Activity activity, final BannerProviderListener listener)  {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_REQUESTED);

        final MoPubView moPubView = createMoPubBannerAd(activity);
        // With autorefresh off, the view requests an ad only when loadBannerAd calls loadAd.
        moPubView.setAutorefreshEnabled(false);

        String keywords = getKeywords();
        if (keywords != null) {
            moPubView.setKeywords(keywords);
        }

        // Handle whose destroy releases the view. It goes to the caller now and back to it in a
        // load failure.
        final AdBanner banner = new AdBanner() {
            @Override public void destroy() {
                moPubView.destroy();
            }
        };
        // The caller gets the view and handle before the request starts.
        if (listener != null) {
            listener.onBannerCreated(moPubView, banner);
        }

        loadBannerAd (moPubView, listener, banner);
    }

    /**
     * Returns the stored map itself, so changes to it affect later loads.
     */
    public Map<String, Object> getLocalInterstitialExtras() { return localInterstitialExtras; }

    /**
     * Sets the local extras that every later load applies, and on the current MoPubInterstitial,
     * if there is one.
     */
    public void setLocalInterstitialExtras(Map<String, Object> localExtras) {
        // Stored by reference; later loads apply this same map.
        localInterstitialExtras = localExtras;
        if (moPubInterstitial != null) {
            moPubInterstitial.setLocalExtras(localExtras);
        }
    }


    protected void loadBannerAd(final MoPubView moPubView, final BannerProviderListener listener, final AdBanner adBanner) {
        moPubView.setAdUnitId(config.bannerId);
        moPubView.setBannerAdListener(createBannerAdListener(listener, adBanner));

        // Prebid keywords are set only for the duration of the loadAd call and removed right after
        // it.
        appnexus.setPreBidKeywords(moPubView);
        moPubView.loadAd();
        appnexus.removePreBidKeywords(moPubView);
    }

    protected MoPubView.BannerAdListener createBannerAdListener(final BannerProviderListener listener, final AdBanner adBanner) {
        return new EmptyBannerAdListener() {
            @Override
            public void onBannerLoaded(final MoPubView banner) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_SUCCEEDED);
                listener.onBannerAdLoaded();
                // Keywords are applied again after each result, whether loaded or failed.
                appnexus.setPreBidKeywords(banner);
            }

            @Override
            public void onBannerFailed(final MoPubView banner, MoPubErrorCode errorCode) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_FAILED
                        , new Pair<>("Error", errorCode)
                        , AdLog.reasonExtra(getFailureReason(errorCode)));

                // getFailureReason is deterministic, so this reason matches the one logged just
                // above.
                listener.onBannerLoadFailed(adBanner, getFailureReason(errorCode));
                appnexus.setPreBidKeywords(banner);
            }
            @Override
            public void onBannerClicked(final MoPubView banner) {
                listener.onBannerClicked();
            }
        };
    }

    @Override
    public AdNetwork network() { return AdNetwork.MoPub; }

    // region Helpers
    protected String getKeywords() {

        // Reads the shared keyword store in MoPub's string form; both callers skip null.
        return Ads.getKeywordStore().toMopubString();

    }

    /**
     * NO_FILL maps to NO_AD_AVAILABLE, NETWORK_INVALID_STATE and NETWORK_TIMEOUT map to
     * NETWORK_ERROR, and every other code maps to UNSPECIFIED. For example, NETWORK_TIMEOUT yields
     * NETWORK_ERROR.
     */
    static AdFailureReason getFailureReason(MoPubErrorCode errorCode) {
        AdFailureReason failureReason;
        switch (errorCode) {
            case NO_FILL:
                failureReason = AdFailureReason.NO_AD_AVAILABLE;
                break;
            case NETWORK_INVALID_STATE:
            case NETWORK_TIMEOUT:
                failureReason = AdFailureReason.NETWORK_ERROR;
                break;
            default:
                failureReason = AdFailureReason.UNSPECIFIED;
                break;
        }
        return failureReason;
    }
    // endregion

}
