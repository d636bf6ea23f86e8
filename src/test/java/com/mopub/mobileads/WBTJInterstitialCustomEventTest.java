/*
 * Loads WBTJInterstitialCustomEvent by class name as MoPub would, handing it the MopubMediator's
 * local interstitial extras and a server extra naming the placement, then checks that the
 * controller carried in those extras decides whether Tapjoy serves. Before any configuration both
 * load and show end in CANCELLED; once the controller is set to send every request to Tapjoy, the
 * same plug-in loads, shows, is dismissed and an impression is logged.
 */
package com.mopub.mobileads;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydero.ads.Recorder;
import com.cydero.ads.SdkTestBase;
import com.cydero.ads.interstitial.impls.InterstitialAdManagerImpl;
import com.cydero.ads.interstitial.mediators.configurable.ConfigurableMediatorController;
import com.cydero.ads.interstitial.mediators.configurable.MediationConfig;
import com.cydero.ads.networks.Providers;

import org.junit.Test;

import java.util.Map;

public class WBTJInterstitialCustomEventTest extends SdkTestBase {

    /** Loads the plug-in as MoPub does: by class name, with the mediator's local extras. */
    private Recorder loadAndShow() throws Exception {
        CustomEventInterstitial event = (CustomEventInterstitial)
                Class.forName("com.mopub.mobileads.WBTJInterstitialCustomEvent").newInstance();
        Map<String, Object> localExtras = Providers.getInstance().getMopubMediator().getLocalInterstitialExtras();
        Recorder recorder = new Recorder();
        event.loadInterstitial(resumedActivity(), recorder, localExtras, singletonMap("name", "tj_mopub"));
        idle();
        // Called even after a failed load; the plug-in then reports a second CANCELLED.
        event.showInterstitial();
        idle();
        return recorder;
    }

    @Test
    public void theControllerInTheLocalExtrasGatesTapjoy() throws Exception {
        new InterstitialAdManagerImpl().init(application);
        assertEquals(asList("failure CANCELLED", "failure CANCELLED"), loadAndShow().calls);

        // The same controller object the mediator puts in its local extras, so changing its config
        // changes what the next loadAndShow sees.
        ConfigurableMediatorController controller = (ConfigurableMediatorController)
                Providers.getInstance().getMopubMediator().getLocalInterstitialExtras().get("CYDERO_TJ_CONTROLLER");
        // 100 percent sends every interstitial request to Tapjoy.
        controller.setConfig(MediationConfig.newConfig().tapjoyPercent(100).build());

        assertEquals(asList("loaded", "shown", "dismissed"), loadAndShow().calls);
        assertTrue(logged("SYSTEM Tapjoy INTERSTITIAL AD_IMPRESSION"));
    }
}
