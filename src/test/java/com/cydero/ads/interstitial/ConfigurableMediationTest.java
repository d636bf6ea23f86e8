/*
 * Runs interstitial loads through new InterstitialAdManagerImpl instances while the control server
 * serves different interstitial_mediation rates. Each test then reads the Tapjoy controller from
 * MoPub's local extras to see which path was chosen. loadTwice is the shared driver: the first
 * load triggers the config download, and the second runs under whatever config resulted.
 */
package com.cydero.ads.interstitial;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cydero.ads.Recorder;
import com.cydero.ads.SdkTestBase;
import com.cydero.ads.interstitial.impls.InterstitialAdManagerImpl;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.tapjoy.TapjoyController;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;

public class ConfigurableMediationTest extends SdkTestBase {

    private final Recorder invalidations = new Recorder();
    /**
     * Set only by the segment test; while it is non-null, loadTwice waits until the manager has
     * read an id.
     */
    private String advertisingId;

    /** Loads twice through a new manager: the first load fetches the config, the second uses it. */
    private Recorder loadTwice() throws Exception {
        InterstitialAdManagerImpl manager = (InterstitialAdManagerImpl) new InterstitialAdManagerImpl().init(application);
        // Polls up to 100 times at 10 ms, about one second, because the manager reads the id off
        // the test thread; with no expected id it skips the wait.
        for (int i = 0; i < 100 && advertisingId != null && manager.getAdvertisingId() == null; i++) Thread.sleep(10);
        // Collects Tapjoy interstitial invalidations from the loads of this test.
        Providers.getInstance().getTapjoy(application).registerInterstitialInvalidationListener(invalidations);
        Activity activity = resumedActivity();
        Recorder loads = new Recorder();
        manager.loadInterstitialAd(activity, loads);
        idle();
        manager.loadInterstitialAd(activity, loads);
        idle();
        return loads;
    }

    private boolean tapjoyPicked() {
        Object controller = Providers.getInstance().getMopubMediator().getLocalInterstitialExtras().get("CYDERO_TJ_CONTROLLER");
        // The extra is cast to TapjoyController, and its flag tells whether the Tapjoy path was
        // picked.
        return ((TapjoyController) controller).isTapjoyMediationEnabled();
    }

    @Test
    public void theFetchedRatesPickMopubOrTapjoy() throws Exception {
        // An empty MoPub unit makes MoPub fail, so a second "ready" can only come from Tapjoy.
        mopubInterstitial = "";
        startControlServer();
        body = "{\"interstitial_mediation\":{\"auto\":0,\"mopub\":100,\"tapjoy\":0}}";

        // Tapjoy fills through the default (elastic) mediator, then MoPub's empty unit fails.
        assertEquals(asList("ready", "failure NO_AD_AVAILABLE"), loadTwice().calls);
        assertEquals(singletonList("/com.cydero.ads/android/ads_config.json"), requests);
        // Moving to MoPub after the first load raised one Tapjoy invalidation.
        assertEquals(singletonList("invalidated"), invalidations.calls);
        assertFalse(tapjoyPicked());

        body = "{\"interstitial_mediation\":{\"auto\":0,\"mopub\":0,\"tapjoy\":100}}";
        assertEquals(asList("ready", "ready"), loadTwice().calls);
        assertTrue(tapjoyPicked());
    }

    @Test
    public void aBadBodyAFailedDownloadOrABadUrlKeepTheDefault() throws Exception {
        mopubInterstitial = "";
        startControlServer();
        // Unparsable text, an empty body and a 404 each keep the default mediator, which fills
        // both loads, and each makes one request.
        for (String served : asList("not json", "", null)) {
            body = served;
            assertEquals(asList("ready", "ready"), loadTwice().calls);
            assertFalse(tapjoyPicked());
        }
        assertEquals(3, requests.size());

        // A URL without a scheme is rejected before any request: the count stays 3 and no
        // invalidation occurs.
        controlUrl = "no-scheme";
        assertEquals(asList("ready", "ready"), loadTwice().calls);
        assertEquals(3, requests.size());
        assertEquals(0, invalidations.calls.size());
    }

    @Test
    public void theAdvertisingIdSegmentPicksBetweenEqualRates() throws Exception {
        startControlServer();
        body = "{\"interstitial_mediation\":{\"auto\":0,\"mopub\":50,\"tapjoy\":50}}";
        // "0" hashes to 48, below the MoPub rate; "a" to 97, within MoPub's and Tapjoy's.
        for (String id : asList("0", "a")) {
            advertisingId = id;
            // Set both on the field, which makes loadTwice wait, and on the client the manager
            // reads.
            AdvertisingIdClient.setAdvertisingId(id);
            loadTwice();
            assertEquals(id.equals("a"), tapjoyPicked());
        }
    }
}
