/*
 * Before each test the Providers singleton is reset, the advertising id is cleared and logs are
 * emptied, then the SDK is initialised afresh. AsyncTask background work runs inline, so one
 * idle() on the main looper finishes a download together with its listener callback. The test
 * class is itself the AdManagerConfig: tests change the protected id fields or controlUrl before
 * creating the object under test, and the getters read the fields' current values.
 * startControlServer is optional, and it sets controlUrl, so it must run before anything reads
 * that URL.
 */
package com.cydero.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.NetworkConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.googleplay.GooglePlayConfig;
import com.cydero.ads.networks.mopub.MopubConfig;
import com.cydero.ads.networks.tapjoy.TapjoyConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Starts the SDK as an app does (Ads.init with a config whose ids the stand-ins answer from), with
 * a control server on 127.0.0.1 for the tests that fetch remote configs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase implements AdManagerConfig {
    // An empty id or placement makes the stand-ins fail; any other fills.
    protected String tapjoyInterstitial = "tj_interstitial";
    protected String tapjoyIncentivized = "tj_incentivized";
    protected String mopubInterstitial = "mopub_interstitial";
    protected String mopubBanner = "mopub_banner";
    protected String backfill = "backfill";
    /**
     * Empty until startControlServer sets it, so without a server the mediators see no remote URL;
     * RemoteMediatorTest expects "Remote URL invalid" to be logged and no request made.
     */
    protected String controlUrl = "";

    protected Application application;
    protected HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it; null
     * makes the server answer 404.
     */
    protected volatile String body;
    /**
     * The handler appends under this list's lock; tests read it after idle() has finished the
     * download.
     */
    protected final List<String> requests = new ArrayList<>();

    @Before
    public void startSdk() {
        // Clears the static singleton so no provider created by an earlier test is reused.
        ReflectionHelpers.setStaticField(Providers.class, "instance", null);
        // Tests start with no advertising id unless they set one, so id-based segmenting starts
        // from null each time.
        AdvertisingIdClient.setAdvertisingId(null);
        // AsyncTask's background part runs where it is executed, so idle() delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override public void execute(Runnable command) { command.run(); }
        });
        // Cleared before Ads.init, so logged() also sees lines written during init.
        ShadowLog.clear();
        application = RuntimeEnvironment.getApplication();
        Ads.init(application, this);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Serves body (404 while it is null) at every path and records the paths asked for. */
    protected void startControlServer() throws Exception {
        // Port 0 lets the OS pick a free port; the chosen port is read back below to build
        // controlUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            synchronized (requests) {
                // Only the path is kept, so query strings do not change the request assertions.
                requests.add(exchange.getRequestURI().getPath());
            }
            String current = body;
            byte[] bytes = current == null ? new byte[0] : current.getBytes(StandardCharsets.UTF_8);
            // HttpServer takes -1 as "no body" and 0 as chunked, hence the swap. A body of ""
            // gives 200 with no content, and null gives 404 with none.
            exchange.sendResponseHeaders(current == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        controlUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper, including AsyncTask results and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Activity resumedActivity() {
        // setup() takes the activity through create, start and resume, so it counts as current.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Substring match against any message logged since the clear in startSdk.
     */
    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Override public String getInterstitialControlUrl() { return controlUrl; }
    @Override public String getIncentivizedControlUrl() { return controlUrl; }

    @Override
    public NetworkConfig getNetworkConfig() {
        // A new NetworkConfig is built on each call, so field changes reach any later call.
        return new NetworkConfig(new TapjoyConfig(tapjoyInterstitial, tapjoyIncentivized),
                new MopubConfig(mopubInterstitial, mopubBanner), new GooglePlayConfig(backfill));
    }
}
