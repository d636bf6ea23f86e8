/*
 * Drives an ElasticMediator over two SteeredMediator networks whose loads answer synchronously as
 * their fills flag says. The test counts each network's loads and shows to trace when the
 * controller switches. Five primary failures in a row move loads to the secondary. After that,
 * every tenth load probes the primary, and three successful probes move loads back.
 */
package com.cydero.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cydero.ads.Recorder;
import com.cydero.ads.SdkTestBase;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.interstitial.mediators.elastic.ElasticMediator;
import com.cydero.ads.interstitial.mediators.elastic.ElasticMediatorController;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.googleplay.GooglePlayMediator;

import org.junit.Test;

public class ElasticMediatorControllerTest extends SdkTestBase {

    /** A network whose loads answer at once, as the test steers them. */
    private static class SteeredMediator extends GooglePlayMediator {
        boolean fills;
        int loads;
        int shows;

        SteeredMediator() {
            // The overridden load and show do not run GooglePlayMediator's own code.
            super(null);
        }

        @Override
        public void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener) {
            loads++;
            // Answers before returning, so each load's outcome is settled when load() returns.
            if (fills) listener.onInterstitialReady();
            else listener.onInterstitialLoadFailure(AdFailureReason.NO_AD_AVAILABLE);
        }

        @Override
        public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
            shows++;
        }
    }

    private final SteeredMediator primary = new SteeredMediator();
    private final SteeredMediator secondary = new SteeredMediator();
    private final ElasticMediatorController controller = new ElasticMediatorController(primary, secondary);
    private final ElasticMediator elastic = new ElasticMediator(controller);

    private void load(int times) {
        // A null activity is passed because SteeredMediator never uses it; each load gets its own
        // Recorder.
        for (int i = 0; i < times; i++) elastic.loadInterstitialAd(null, new Recorder());
    }

    @Test
    public void fiveConsecutivePrimaryFailuresSwitchToSecondaryProbingEveryTenthUntilThreeSuccesses() {
        load(5);
        assertTrue(logged("AD_MEDIATOR_BACKUP_ENABLED"));
        assertSame(secondary, controller.mediator());

        load(9);
        // All 9 went to the secondary; the primary still counts only its 5 failed loads.
        assertEquals(5, primary.loads);
        assertEquals(9, secondary.loads);
        // The next load would probe the primary, but the show goes where the last load went.
        elastic.showInterstitialAd(null, new Recorder());
        assertEquals(1, secondary.shows);
        load(1);
        // The 10th load after the switch probed the primary, and it failed.
        assertEquals(6, primary.loads);

        primary.fills = true;
        // The primary now fills: the 10th and 20th of these loads probe it successfully, which
        // makes two successes and is not yet enough.
        load(20);
        assertFalse(logged("AD_MEDIATOR_BACKUP_DISABLED"));
        load(10);
        // 6 + 3 probes: the third success, at the 10th load here, switches back.
        assertEquals(9, primary.loads);
        assertTrue(logged("AD_MEDIATOR_BACKUP_DISABLED"));
        assertSame(primary, controller.mediator());
    }

    @Test
    public void aPrimarySuccessBetweenFailuresKeepsThePrimary() {
        // Four failures, one success, four failures: the success resets the count, so neither run
        // reaches five.
        load(4);
        primary.fills = true;
        load(1);
        primary.fills = false;
        load(4);

        assertSame(primary, controller.mediator());
        assertFalse(logged("AD_MEDIATOR_BACKUP_ENABLED"));
    }
}
