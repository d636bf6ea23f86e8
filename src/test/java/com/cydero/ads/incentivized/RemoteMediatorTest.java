/*
 * Checks the incentivized RemoteMediator against the control server. It covers which config path
 * is requested, when a fetched provider order takes effect, and how unknown provider names,
 * unusable bodies and 404s are handled. It also checks that an empty URL makes no request. Each
 * mediator gets the test instance as its config.
 */
package com.cydero.ads.incentivized;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cydero.ads.Recorder;
import com.cydero.ads.SdkTestBase;
import com.cydero.ads.incentivized.mediators.RemoteMediator;

import org.junit.Test;

public class RemoteMediatorTest extends SdkTestBase {

    @Test
    public void theFetchedOrderIsAppliedAtTheSecondUpdateWithoutUnknownNames() throws Exception {
        startControlServer();
        body = "[\"tapjoy\",\"nosuch\"]";
        RemoteMediator mediator = new RemoteMediator(application, this);
        Activity activity = resumedActivity();
        idle();
        // Exactly one request, made before any load.
        assertEquals(singletonList("/com.cydero.ads/android/phone/config.json"), requests);

        mediator.onActivityCreated(activity, null);
        // The first update after the fetch still logs the earlier order and does not mention the
        // unknown name.
        assertTrue(logged("[vungle, applovin, adcolony]"));
        assertFalse(logged("nosuch"));
        Recorder recorder = new Recorder();
        mediator.loadIncentivized(activity, recorder);
        // At the load the fetched order takes effect and "nosuch" is logged in a bracketed list of
        // its own. After idle() the load is filled through tapjoy.
        assertTrue(logged("[nosuch]"));
        idle();

        assertEquals(singletonList("ready"), recorder.calls);
    }

    @Test
    public void aLoadWithNoReadyProviderFails() {
        // An empty Tapjoy placement makes Tapjoy fail, leaving no provider that can fill.
        tapjoyIncentivized = "";
        RemoteMediator mediator = new RemoteMediator(application, this);
        Recorder recorder = new Recorder();

        mediator.loadIncentivized(resumedActivity(), recorder);
        idle();
        mediator.setProviderOrder(asList("nosuch"));
        // No idle() follows this load, yet its failure is recorded, so an order holding only an
        // unknown name fails at once.
        mediator.loadIncentivized(resumedActivity(), recorder);

        assertEquals(asList("failure NO_AD_AVAILABLE", "failure NO_AD_AVAILABLE"), recorder.calls);
    }

    @Test
    public void aBadBodyKeepsThePreviousOrderAndADownloadErrorReturnsToTheDefault() throws Exception {
        startControlServer();
        body = "{\"order\":\"tapjoy\"}";
        RemoteMediator kept = new RemoteMediator(application, this);
        // Set before the download finishes. The JSON object body cannot be parsed, so this order
        // stays.
        kept.setProviderOrder(asList("tapjoy"));
        idle();
        assertFalse(kept.usingDefaultOrder());
        assertTrue(logged("Failed to Parse"));

        // The 404 counts as a download error, which sends the mediator back to its default order.
        body = null;
        RemoteMediator cleared = new RemoteMediator(application, this);
        cleared.setProviderOrder(asList("tapjoy"));
        idle();
        assertTrue(cleared.usingDefaultOrder());
        // One request per mediator.
        assertEquals(2, requests.size());
    }

    @Test
    public void anEmptyControlUrlMakesNoRequest() throws Exception {
        startControlServer();
        body = "[\"tapjoy\"]";
        // Cleared after the server started, so the server exists but is never asked.
        controlUrl = "";
        RemoteMediator mediator = new RemoteMediator(application, this);
        idle();

        assertTrue(mediator.usingDefaultOrder());
        assertTrue(requests.isEmpty());
        assertTrue(logged("Remote URL invalid"));
    }
}
