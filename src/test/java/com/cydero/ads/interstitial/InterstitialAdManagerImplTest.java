/*
 * Exercises InterstitialAdManagerImpl through the configured providers. It covers how loads from
 * several listeners share one request, what a retry does after a failed load, the show lifecycle
 * with its single-display rule, backfill fallback when a show fails, and the remove-ads broadcast.
 * Each test creates its manager with startManager or a subclass, then drives it with resumed
 * Robolectric activities and idle().
 */
package com.cydero.ads.interstitial;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cydero.ads.Recorder;
import com.cydero.ads.SdkTestBase;
import com.cydero.ads.interstitial.impls.InterstitialAdManagerImpl;
import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.googleplay.GooglePlayMediator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdManagerImplTest extends SdkTestBase {

    private InterstitialAdManagerImpl startManager() {
        // init's result is cast back to the implementation so the tests can call it directly.
        return (InterstitialAdManagerImpl) new InterstitialAdManagerImpl().init(application);
    }

    @Test
    public void loadTellsEveryQueuedListenerOnceAndFillsTheBackfill() throws Exception {
        final InterstitialAdManagerImpl manager = startManager();
        final Activity activity = resumedActivity();
        Recorder first = new Recorder();
        Recorder joining = new Recorder();
        final Recorder offThread = new Recorder();

        manager.loadInterstitialAd(activity, first);
        // This load comes before the first one answers and joins it, so both listeners hear a
        // single "ready".
        manager.loadInterstitialAd(activity, joining);
        // The load made off the main thread gets no callback at all, as the empty list below
        // shows.
        Thread thread = new Thread(() -> manager.loadInterstitialAd(activity, offThread));
        thread.start();
        thread.join();
        // Runs after join, so the off-thread call has already happened when queued work drains.
        idle();

        assertEquals(singletonList("ready"), first.calls);
        assertEquals(singletonList("ready"), joining.calls);
        assertEquals(emptyList(), offThread.calls);
        // The backfill was loaded beside the standard mediator: a failed show now falls back to it.
        Recorder show = new Recorder();
        manager.showInterstitialAd(activity, show);
        // No load comes between the two shows, yet the second one also reports shown and finished.
        manager.showInterstitialAd(activity, show);
        idle();
        assertEquals(asList("shown", "finished", "shown", "finished"), show.calls);
    }

    @Test
    public void aFailedLoadReachesEveryListenerAndARetryFromItsCallbackStartsAgain() {
        // An empty placement makes Tapjoy fail every load.
        tapjoyInterstitial = "";
        final InterstitialAdManagerImpl manager = startManager();
        final Activity activity = resumedActivity();
        Recorder first = new Recorder() {
            @Override
            public void onFailure(AdFailureReason reason) {
                super.onFailure(reason);
                // Reloads only from the first failure. That retry starts a new load, which fails
                // again, while joining, queued with the original load, hears just once.
                if (calls.size() == 1) manager.loadInterstitialAd(activity, this);
            }
        };
        Recorder joining = new Recorder();

        manager.loadInterstitialAd(activity, first);
        manager.loadInterstitialAd(activity, joining);
        idle();

        assertEquals(asList("failure NO_AD_AVAILABLE", "failure NO_AD_AVAILABLE"), first.calls);
        assertEquals(singletonList("failure NO_AD_AVAILABLE"), joining.calls);
    }

    @Test
    public void showReportsShownThenFinishedAndRefusesASecondShowMeanwhile() {
        final InterstitialAdManagerImpl manager = startManager();
        final Activity activity = resumedActivity();
        manager.loadInterstitialAd(activity, new Recorder());
        idle();

        final Recorder second = new Recorder();
        Recorder first = new Recorder() {
            @Override
            public void onInterstitialShown() {
                super.onInterstitialShown();
                // Showing again while the first ad is on screen is refused with
                // INTERSTITIAL_ALREADY_DISPLAYING.
                manager.showInterstitialAd(activity, second);
            }
        };
        manager.showInterstitialAd(activity, first);
        idle();

        assertEquals(asList("shown", "finished"), first.calls);
        assertEquals(singletonList("failure INTERSTITIAL_ALREADY_DISPLAYING"), second.calls);
    }

    @Test
    public void aFailedShowFallsBackToTheBackfillOnlyWhileAnActivityIsCurrent() {
        // Tapjoy fails, so the standard show fails and only the backfill can display.
        tapjoyInterstitial = "";
        InterstitialAdManagerImpl manager = startManager();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        manager.loadInterstitialAd(controller.get(), new Recorder());
        idle();

        Recorder fallback = new Recorder();
        manager.showInterstitialAd(controller.get(), fallback);
        idle();
        assertEquals(asList("shown", "finished"), fallback.calls);

        manager.loadInterstitialAd(controller.get(), new Recorder());
        idle();
        // Once the activity is paused no activity is current, so the failed show cannot fall back
        // and reports NO_AD_AVAILABLE.
        controller.pause();
        Recorder noActivity = new Recorder();
        manager.showInterstitialAd(controller.get(), noActivity);
        idle();
        assertEquals(singletonList("failure NO_AD_AVAILABLE"), noActivity.calls);
    }

    @Test
    public void removeAdsIsBroadcastLocally() {
        final List<InterstitialProviderShowListener> showListeners = new ArrayList<>();
        InterstitialAdManagerImpl manager = new InterstitialAdManagerImpl() {
            @Override
            protected InterstitialAdMediator initStandardMediator(Application application) {
                return new GooglePlayMediator(null) {
                    @Override
                    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
                        showListeners.add(listener);
                    }
                };
            }
        };
        manager.init(application);
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("com.cydero.ads.remove_ads"));

        manager.showInterstitialAd(resumedActivity(), new Recorder());
        // Calls the listener the manager handed to the mediator.
        showListeners.get(0).onRemoveAds(application);
        // The receiver sees the local broadcast only after idle().
        idle();

        assertEquals(singletonList("com.cydero.ads.remove_ads"), received);
    }
}
