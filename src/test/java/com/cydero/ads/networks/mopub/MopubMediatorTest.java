/*
 * Exercises MopubMediator through a subclass whose interstitials record, in requested, the
 * keywords they are given and the CYDERO_TJ_CONTROLLER entry of their local extras, and which
 * keeps the last interstitial listener so the test can deliver MoPub's dismissal itself. Each test
 * drives loads, shows, activity lifecycle calls or banner creation, runs the posted callbacks with
 * idle(), and then compares requested and the Recorder's call strings with the expected order.
 */
package com.cydero.ads.networks.mopub;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cydero.ads.Ads;
import com.cydero.ads.Recorder;
import com.cydero.ads.SdkTestBase;
import com.cydero.ads.banner.prebid.AppnexusPrebid;
import com.cydero.ads.interstitial.mediators.configurable.ConfigurableMediatorController;
import com.cydero.ads.interstitial.mediators.elastic.ElasticMediator;
import com.cydero.ads.interstitial.mediators.elastic.ElasticMediatorController;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.tapjoy.TapjoyMediator;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MopubMediatorTest extends SdkTestBase {

    /**
     * Filled in call order by the overridden setters; the first test expects the keyword string
     * first, then the controller.
     */
    private final List<Object> requested = new ArrayList<>();
    /**
     * One instance shared by every mediator() built in a test, so bid keywords set on it reach the
     * banners those mediators create.
     */
    private final AppnexusPrebid prebid = new AppnexusPrebid();
    /**
     * Set whenever an interstitial gets a listener, so it holds the most recent one;
     * MoPubInterstitial's show here reports only shown, so the dismissal has to be fired through
     * this field.
     */
    private MoPubInterstitial.InterstitialAdListener adListener;

    /** The mediator as the SDK builds it, with what each interstitial is handed recorded. */
    private MopubMediator mediator() {
        return new MopubMediator(getNetworkConfig().getMopubConfig(), prebid) {
            @Override
            protected MoPubInterstitial createInterstitialAd(Activity activity, String id) {
                return new MoPubInterstitial(activity, id) {
                    @Override public void setKeywords(String keywords) { requested.add(keywords); }
                    // Only the controller entry is kept, so the assertion can check that the
                    // mediator handed over the same controller the test built.
                    @Override public void setLocalExtras(Map<String, Object> extras) { requested.add(extras.get("CYDERO_TJ_CONTROLLER")); }
                    @Override public void setInterstitialAdListener(InterstitialAdListener listener) {
                        // The super call keeps the listener on the interstitial, so the callbacks
                        // posted by load() and show() still reach the mediator.
                        super.setInterstitialAdListener(listener);
                        adListener = listener;
                    }
                };
            }
        };
    }

    @Test
    public void anInterstitialLoadsWithKeywordsAndTheControllerAndIsDismissedWhenItsActivityIsLeft() {
        Ads.getKeywordStore().put("age", "30");
        MopubMediator mopub = mediator();
        TapjoyMediator tapjoy = new TapjoyMediator(Providers.getInstance().getTapjoy(application),
                getNetworkConfig().getTapjoyConfig());
        // Not used directly afterwards: the first assertion expects this same controller in the
        // interstitial's local extras.
        ConfigurableMediatorController controller = new ConfigurableMediatorController(tapjoy, mopub,
                new ElasticMediator(new ElasticMediatorController(tapjoy, mopub)), () -> null);
        Activity activity = resumedActivity();
        Recorder recorder = new Recorder();

        mopub.loadInterstitialAd(activity, recorder);
        // Runs the posted load callback, which the Recorder logs as "ready" before the show.
        idle();
        mopub.showInterstitialAd(activity, recorder);
        idle();
        // Resuming MoPub's ad activity and then the app's own activity is what produces
        // "dismissed"; the later listener dismissal must not add a second one, since the assertion
        // expects exactly one.
        mopub.onActivityResumed(Robolectric.buildActivity(MoPubActivity.class).get());
        mopub.onActivityResumed(activity);
        // MoPub's own dismissal arrives after the resume that reported it.
        adListener.onInterstitialDismissed(null);

        assertEquals(asList("age:30", controller), requested);
        assertEquals(asList("ready", "shown", "dismissed"), recorder.calls);
    }

    @Test
    public void aFailedOrReleasedInterstitialCannotBeShown() {
        // With mopubInterstitial emptied, the loads of this mediator fail, as the expected calls
        // show.
        mopubInterstitial = "";
        final MopubMediator mopub = mediator();
        final Activity activity = resumedActivity();
        Recorder recorder = new Recorder() {
            @Override
            public void onInterstitialLoadFailure(AdFailureReason reason) {
                super.onInterstitialLoadFailure(reason);
                // Reloads once from inside the failure callback, when the first failure has made
                // the list hold "invalidated" and "failure"; the size check stops further reloads,
                // since the second failure leaves four entries.
                if (calls.size() == 2) mopub.loadInterstitialAd(activity, this);
            }
        };
        mopub.registerInterstitialInvalidationListener(recorder);

        mopub.loadInterstitialAd(activity, recorder);
        idle();
        mopub.showInterstitialAd(activity, recorder);

        // Restored so the released mediator's load succeeds and only the release can make its show
        // fail.
        mopubInterstitial = "mopub_interstitial";
        MopubMediator released = mediator();
        released.loadInterstitialAd(activity, new Recorder());
        idle();
        // Destroying the activity the interstitial was loaded in releases it, so the next show
        // reports NO_AD_AVAILABLE to the recorder although that load succeeded.
        released.onActivityDestroyed(activity);
        released.showInterstitialAd(activity, recorder);

        // The first four entries come from the failed load and the reload, both run by idle(); the
        // rest come from the two shows that follow.
        assertEquals(asList("invalidated", "failure NO_AD_AVAILABLE", "invalidated", "failure NO_AD_AVAILABLE",
                "invalidated", "failure NO_AD_AVAILABLE", "failure NO_AD_AVAILABLE"), recorder.calls);
        // NETWORK_TIMEOUT maps to NETWORK_ERROR while CANCELLED maps to UNSPECIFIED.
        assertEquals(AdFailureReason.NETWORK_ERROR, MopubMediator.getFailureReason(MoPubErrorCode.NETWORK_TIMEOUT));
        assertEquals(AdFailureReason.UNSPECIFIED, MopubMediator.getFailureReason(MoPubErrorCode.CANCELLED));
    }

    @Test
    public void aBannerIsHandedOverBeforeItsLoadAndCarriesTheBidOnlyAroundRequests() {
        Ads.getKeywordStore().put("age", "30");
        // Appended after the stored keywords with a comma, as the second keyword assertion shows.
        prebid.setBidKeywords("hb_pb:1.50,hb_bidder:appnexus");
        Recorder recorder = new Recorder();

        mediator().createBannerAd(resumedActivity(), recorder);
        MoPubView view = (MoPubView) recorder.bannerView;
        // At hand-over only the stored keywords are set: the banner reaches the recorder before
        // its load runs.
        assertEquals("age:30", view.getKeywords());
        idle();
        // Once idle() runs the load, the bid keywords follow the stored ones.
        assertEquals("age:30,hb_pb:1.50,hb_bidder:appnexus", view.getKeywords());

        // An empty mopubBanner makes the second banner record "created" and then a NO_AD_AVAILABLE
        // failure.
        mopubBanner = "";
        mediator().createBannerAd(resumedActivity(), recorder);
        idle();
        mopubBanner = "mopub_banner";
        mediator().createBannerAd(resumedActivity(), recorder);
        // Destroying the third banner before idle() keeps its load from being reported, so the
        // expected list ends with its "created".
        recorder.banner.destroy();
        idle();

        assertEquals(asList("created", "loaded", "created", "failure NO_AD_AVAILABLE", "created"), recorder.calls);
    }
}
