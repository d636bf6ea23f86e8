/*
 * Drives TapjoyMediator over the Tapjoy provider: one test loads and shows the configured
 * interstitial and a named contextual placement, the other checks that invalidation drops a loaded
 * interstitial. Posted callbacks run at idle() and are compared as the Recorder's call strings.
 */
package com.cydero.ads.networks.tapjoy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cydero.ads.Recorder;
import com.cydero.ads.SdkTestBase;
import com.cydero.ads.networks.Providers;

import org.junit.Test;

public class TapjoyMediatorTest extends SdkTestBase {

    @Test
    public void placementsLoadAndShowByNameAndTheInterstitialIsTheConfiguredOne() {
        TapjoyMediator mediator = new TapjoyMediator(Providers.getInstance().getTapjoy(application),
                getNetworkConfig().getTapjoyConfig());
        Activity activity = resumedActivity();
        Recorder recorder = new Recorder();

        mediator.loadInterstitialAd(activity, recorder);
        mediator.loadContextualAd(activity, "level_end", recorder);
        // An empty placement name fails at load; it is recorded with the empty name after a
        // trailing space, as "failure NO_AD_AVAILABLE ".
        mediator.loadContextualAd(activity, "", recorder);
        idle();
        mediator.showInterstitialAd(activity, recorder);
        mediator.showContextualAd(activity, "level_end", recorder);
        idle();
        // The first show consumed the loaded interstitial, so this second show, with no new load,
        // fails.
        mediator.showInterstitialAd(activity, recorder);

        assertEquals(asList("ready", "ready level_end", "failure NO_AD_AVAILABLE ",
                "shown", "dismissed", "shown level_end", "dismissed level_end",
                "failure NO_AD_AVAILABLE"), recorder.calls);
    }

    @Test
    public void invalidationDropsTheLoadedInterstitialAndTellsEachListenerOnce() {
        TapjoyMediator mediator = new TapjoyMediator(Providers.getInstance().getTapjoy(application),
                getNetworkConfig().getTapjoyConfig());
        Activity activity = resumedActivity();
        Recorder listener = new Recorder();
        mediator.registerInterstitialInvalidationListener(listener);
        // Registered twice yet expected to hear "invalidated" once, so a repeated registration of
        // the same listener does not double the call.
        mediator.registerInterstitialInvalidationListener(listener);
        mediator.loadInterstitialAd(activity, new Recorder());
        idle();

        mediator.invalidateInterstitial();
        Recorder show = new Recorder();
        // Fails even though the load before it succeeded, because invalidation dropped the loaded
        // interstitial.
        mediator.showInterstitialAd(activity, show);

        assertEquals(asList("invalidated"), listener.calls);
        assertEquals(asList("failure NO_AD_AVAILABLE"), show.calls);
    }
}
