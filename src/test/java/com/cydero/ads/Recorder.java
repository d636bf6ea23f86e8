/*
 * Tests pass a Recorder wherever an SDK, Tapjoy or MoPub listener is wanted, then compare its
 * calls list with the expected words in order. Callbacks from different interfaces record the same
 * word, so "ready", "loaded", "shown" and "dismissed" mean the same to an assertion whichever
 * interface delivered them. Failure callbacks append their reason or code, contextual callbacks
 * append the context, and the reward callback appends label and amount. onBannerCreated also keeps
 * the view and banner it was given for later use by the test.
 */
package com.cydero.ads;

import android.content.Context;
import android.view.View;

import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderLoadListener;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderShowListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.tapjoy.mediation.TJCustomPlacementListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener for every callback the SDK makes; each call is recorded as a short word.
 */
public class Recorder implements InterstitialLoadListener, InterstitialShowListener,
        InterstitialProviderLoadListener, InterstitialProviderShowListener, InterstitialInvalidationListener,
        ContextualAdProviderLoadListener, ContextualAdProviderShowListener, BannerProviderListener,
        IncentivizedProviderLoadListener, TJCustomPlacementListener,
        CustomEventInterstitial.CustomEventInterstitialListener {

    /**
     * Words in call order. Anonymous subclasses in the tests read its size inside an override so
     * they react only to a particular call, such as the first failure.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Null until onBannerCreated runs; a later call replaces both fields.
     */
    public View bannerView;
    public AdBanner banner;

    private void record(String call) {
        calls.add(call);
    }

    @Override public void onInterstitialReady() { record("ready"); }
    /**
     * The one-argument onFailure records only the reason; the two-argument overload further down
     * also appends the context, as in "failure NO_AD_AVAILABLE menu".
     */
    @Override public void onFailure(AdFailureReason reason) { record("failure " + reason); }
    @Override public void onInterstitialShown() { record("shown"); }
    @Override public void onInterstitialFinished() { record("finished"); }
    @Override public void onInterstitialLoadFailure(AdFailureReason reason) { record("failure " + reason); }
    @Override public void onInterstitialDismissed() { record("dismissed"); }
    @Override public void onRemoveAds(Context context) { record("removeAds"); }
    @Override public void onInterstitialShowFailure(AdFailureReason reason) { record("failure " + reason); }
    @Override public void onInterstitialClicked() { record("clicked"); }
    @Override public void onInterstitialInvalidated(Object source) { record("invalidated"); }
    @Override public void onContextualAdReady(String context) { record("ready " + context); }
    @Override public void onFailure(AdFailureReason reason, String context) { record("failure " + reason + " " + context); }
    @Override public void onContextualAdShowing(String context) { record("shown " + context); }
    @Override public void onContextualAdDismissed(String context) { record("dismissed " + context); }

    @Override
    public void onBannerCreated(View bannerView, AdBanner banner) {
        this.bannerView = bannerView;
        this.banner = banner;
        // Recorded after both fields are set, so a test that sees "created" can already use
        // bannerView and banner.
        record("created");
    }

    @Override public void onBannerAdLoaded() { record("loaded"); }
    @Override public void onBannerLoadFailed(AdBanner banner, AdFailureReason reason) { record("failure " + reason); }
    @Override public void onBannerClicked() { record("clicked"); }
    @Override public void ready() { record("ready"); }
    /**
     * Records the same "failure <reason>" form as the interstitial and banner failures, so
     * assertions need not know which interface failed.
     */
    @Override public void failure(AdFailureReason reason) { record("failure " + reason); }
    @Override public void onCustomPlacementLoad() { record("loaded"); }
    /**
     * The Error is dropped and only "failure" is recorded, unlike the other failure callbacks,
     * which append a reason or code.
     */
    @Override public void onCustomPlacementFailure(Error error) { record("failure"); }
    @Override public void onCustomPlacementContentShown() { record("shown"); }
    @Override public void onCustomPlacementContentDismiss() { record("dismissed"); }
    /**
     * A label of coins with amount 5 records "reward coins 5".
     */
    @Override public void onCustomPlacementReward(String label, int amount) { record("reward " + label + " " + amount); }
    @Override public void onInterstitialLoaded() { record("loaded"); }
    /**
     * Appends the MoPub error code where the other failures append an AdFailureReason.
     */
    @Override public void onInterstitialFailed(MoPubErrorCode errorCode) { record("failure " + errorCode); }
    /**
     * "left" is recorded by no other callback.
     */
    @Override public void onLeaveApplication() { record("left"); }
}
