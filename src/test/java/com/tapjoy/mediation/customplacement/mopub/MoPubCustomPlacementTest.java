/*
 * Requests the MoPub-backed Tapjoy custom placements by class name with "mopub_unit" as the
 * adUnitID extra, recording every callback in one shared Recorder. The interstitial placement
 * fails when given the application context and loads and shows when given a resumed activity; the
 * rewarded video placement passes on the reward set through MoPub.setReward between shown and
 * dismissed.
 */
package com.tapjoy.mediation.customplacement.mopub;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.cydero.ads.Recorder;
import com.cydero.ads.SdkTestBase;
import com.mopub.common.MoPub;
import com.tapjoy.mediation.TJCustomPlacement;

import org.junit.Test;

public class MoPubCustomPlacementTest extends SdkTestBase {

    private final Recorder recorder = new Recorder();

    /** Requests the placement as Tapjoy does: by class name, with the ad unit in the extras. */
    private TJCustomPlacement request(String className, Context context) throws Exception {
        TJCustomPlacement placement = (TJCustomPlacement) Class.forName(className).newInstance();
        Bundle extras = new Bundle();
        extras.putString("adUnitID", "mopub_unit");
        placement.requestContentWithCustomPlacementParams(context, recorder, extras);
        // Runs the posted load result before returning, so a following showContent acts on a
        // finished load.
        idle();
        return placement;
    }

    @Test
    public void anInterstitialIsRequestedWithAnActivityOnly() throws Exception {
        String name = "com.tapjoy.mediation.customplacement.mopub.MoPubCustomPlacement";
        // The application context is not an Activity, so this request records only "failure";
        // nothing is shown for it.
        request(name, application);
        request(name, resumedActivity()).showContent();
        idle();

        assertEquals(asList("failure", "loaded", "shown"), recorder.calls);
    }

    @Test
    public void aRewardedVideoPassesItsRewardOn() throws Exception {
        // Stored in a static field on MoPub and reported as "reward coins 25" between "shown" and
        // "dismissed".
        MoPub.setReward("coins", 25);
        request("com.tapjoy.mediation.customplacement.mopub.MoPubRewardedVideoCustomPlacement", resumedActivity())
                .showContent();
        idle();

        assertEquals(asList("loaded", "shown", "reward coins 25", "dismissed"), recorder.calls);
    }
}
