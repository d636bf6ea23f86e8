/*
 * Plays three roles against one control URL. As the app, it supplies the config, starts Ads and
 * the two managers, and loads and shows ads. As MoPub and Tapjoy, it creates their plug-in classes
 * by name and calls them. It then drives a drop-in message dialog. Each step gets a fresh Recorder
 * as its listener, and print blocks until that Recorder holds the expected number of calls. The
 * steps run in one method because later ones reuse earlier objects, such as the activity, the
 * MoPub mediator and its local interstitial extras.
 */
package com.cydero.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.cydero.ads.Ads;
import com.cydero.ads.Recorder;
import com.cydero.ads.incentivized.mediators.RemoteMediator;
import com.cydero.ads.interstitial.impls.InterstitialAdManagerImpl;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.NetworkConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.googleplay.GooglePlayConfig;
import com.cydero.ads.networks.mopub.MopubConfig;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.networks.tapjoy.TapjoyConfig;
import com.cydero.ads.networks.tapjoy.TapjoyController;
import com.leanplum.customtemplates.SpDropInInterstitialOptions;
import com.leanplum.customtemplates.SpDropInMessageDialog;
import com.mopub.common.MoPub;
import com.mopub.mobileads.CustomEventInterstitial;
import com.tapjoy.mediation.TJCustomPlacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The SDK run as an app runs it, and its plug-ins as MoPub and Tapjoy load them, under Robolectric
 * against the control server stand-in (stubs/control, served by example/run). Prints each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample implements AdManagerConfig {

    /**
     * Both control URLs come from the control.url system property, so both kinds of request go to
     * the same address; each is null when the property is unset.
     */
    @Override public String getInterstitialControlUrl() { return System.getProperty("control.url"); }
    @Override public String getIncentivizedControlUrl() { return System.getProperty("control.url"); }

    @Override
    public NetworkConfig getNetworkConfig() {
        // Returns a new NetworkConfig on every call; Providers reads it once for each network
        // object it builds.
        return new NetworkConfig(new TapjoyConfig("interstitial", "rewarded"),
                new MopubConfig("mopub-interstitial", "mopub-banner"), new GooglePlayConfig("backfill"));
    }

    /** Runs the main looper until done answers true, for five seconds at most. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each pass, so one that is already true costs no wait.
        // Each pass advances the main looper's clock by 20 ms and also sleeps 20 ms of real time,
        // so work on other threads can progress. 250 passes of 20 ms make the five-second cap,
        // after which it returns without error.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * The Recorder's calls list is cumulative, so calls is a running total: 3 on a Recorder that
     * already saw a load means two calls after it.
     */
    private static void print(String step, final Recorder recorder, final int calls) throws Exception {
        await(() -> recorder.calls.size() >= calls);
        System.out.println(step + ": " + recorder.calls);
    }

    @Test
    public void run() throws Exception {
        // The app's part: init, the managers registered for activity callbacks, then its ads.
        Application application = RuntimeEnvironment.getApplication();
        // Must come first: Providers builds each network's object from Ads.getConfig(), which is
        // null before init.
        Ads.init(application, this);
        InterstitialAdManagerImpl interstitials = new InterstitialAdManagerImpl();
        interstitials.init(application);
        RemoteMediator incentivized = new RemoteMediator(application, this);
        // Both managers are registered before the activity is built, so setup's create, start and
        // resume reach them, and Ads records the activity as current.
        application.registerActivityLifecycleCallbacks(interstitials);
        application.registerActivityLifecycleCallbacks(incentivized);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Recorder load = new Recorder();
        interstitials.loadInterstitialAd(activity, load);
        print("interstitial load", load, 1);
        Recorder show = new Recorder();
        interstitials.showInterstitialAd(activity, show);
        print("interstitial show", show, 2);

        // Providers hands every caller this same instance, so the local extras read below belong
        // to the mediator that created the banner.
        final MopubMediator mopub = Providers.getInstance().getMopubMediator();
        Recorder banner = new Recorder();
        mopub.createBannerAd(activity, banner);
        print("MoPub banner", banner, 2);

        Recorder rewarded = new Recorder();
        incentivized.loadIncentivized(activity, rewarded);
        print("incentivized load", rewarded, 1);

        // MoPub's part: it loads the Tapjoy plug-in by class name with the mediator's local extras.
        final TapjoyController controller = (TapjoyController) mopub.getLocalInterstitialExtras().get("CYDERO_TJ_CONTROLLER");
        // Waits until mediation turns on or five seconds pass; the printed value shows which of
        // the two happened.
        await(controller::isTapjoyMediationEnabled);
        System.out.println("remote config: Tapjoy mediation enabled = " + controller.isTapjoyMediationEnabled());
        // The plug-in is created by class name with a no-argument newInstance, which needs the
        // class on the classpath and a public no-argument constructor.
        CustomEventInterstitial event = (CustomEventInterstitial)
                Class.forName("com.mopub.mobileads.WBTJInterstitialCustomEvent").newInstance();
        // The methods are looked up on CustomEventInterstitial, where they are declared; invoke
        // still dispatches to the plug-in's override. setAccessible lifts Java access checks so
        // they can be called from this package.
        Method loadInterstitial = CustomEventInterstitial.class.getDeclaredMethod("loadInterstitial", Context.class,
                CustomEventInterstitial.CustomEventInterstitialListener.class, Map.class, Map.class);
        Method showInterstitial = CustomEventInterstitial.class.getDeclaredMethod("showInterstitial");
        loadInterstitial.setAccessible(true);
        showInterstitial.setAccessible(true);
        Recorder plugin = new Recorder();
        // Gets the mediator's local extras, where the controller was found, and a one-entry server
        // map from name to mopub-tapjoy.
        loadInterstitial.invoke(event, activity, plugin, mopub.getLocalInterstitialExtras(),
                Collections.singletonMap("name", "mopub-tapjoy"));
        print("MoPub custom event, load", plugin, 1);
        showInterstitial.invoke(event);
        // The same Recorder takes the show callbacks, so 3 means the load call plus two more.
        print("MoPub custom event, show", plugin, 3);

        // Tapjoy's part: it requests its custom placements by class name with the ad unit extra.
        MoPub.setReward("gems", 10);
        // Each placement class is found under com.tapjoy.mediation.customplacement.mopub by its
        // simple name. It gets its own Recorder and a Bundle whose adUnitID is mopub-for-tapjoy.
        for (String name : new String[] {"MoPubCustomPlacement", "MoPubRewardedVideoCustomPlacement"}) {
            TJCustomPlacement placement = (TJCustomPlacement)
                    Class.forName("com.tapjoy.mediation.customplacement.mopub." + name).newInstance();
            Bundle extras = new Bundle();
            extras.putString("adUnitID", "mopub-for-tapjoy");
            Recorder tapjoy = new Recorder();
            placement.requestContentWithCustomPlacementParams(activity, tapjoy, extras);
            print(name + ", request", tapjoy, 1);
            placement.showContent();
            // For MoPubRewardedVideoCustomPlacement the prefix matches, so print waits for 4 calls
            // in all; for MoPubCustomPlacement it does not, so 2.
            print(name + ", show", tapjoy, name.startsWith("MoPubRewarded") ? 4 : 2);
        }

        // A drop-in message: the page loads, slides in and closes itself after a second.
        final SpDropInMessageDialog dialog = new SpDropInMessageDialog(activity, new SpDropInInterstitialOptions(
                new ByteArrayInputStream("<h1>50% off today</h1>".getBytes(StandardCharsets.UTF_8)), 300, 1,
                () -> System.out.println("drop-in message accepted"))) { };
        dialog.show();
        // The dialog's private webView field is read with Robolectric's ReflectionHelpers.
        WebView webView = ReflectionHelpers.getField(dialog, "webView");
        // Robolectric's WebView runs no page loads, so the client the dialog installed is told
        // directly that the page finished.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        // Waits up to five seconds for the dialog to dismiss itself.
        await(() -> !dialog.isShowing());
        // ShadowLog keeps log output in memory, so the dialog's messages under this tag can be
        // printed after the fact.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpInterstitialTracker")) {
            System.out.println("drop-in message: " + item.msg);
        }
    }
}
