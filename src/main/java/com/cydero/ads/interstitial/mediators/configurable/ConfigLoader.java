/*
 * Fetches a per-app JSON mediation config over HTTP and reports the result to a single
 * ConfigurationLoadListener. requestRemoteConfiguration builds the URL and starts an
 * HttpDownloadAsyncTask with this object as its callback; the task later calls onRemoteSuccess or
 * onRemoteError. onRemoteSuccess parses the body with Gson into a RemoteMediationConfig and passes
 * on its MediationConfig. Parse errors, an empty body and a malformed URL all end in
 * onConfigurationLoadFailed.
 */
package com.cydero.ads.interstitial.mediators.configurable;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.cydero.ads.utils.remote.HttpDownloadAsyncListener;
import com.cydero.ads.utils.remote.HttpDownloadAsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * This object will load remote configurations and pass the resulting properties on to a provided
 * ConfigurationLoadListener, or the default if no other is provided.
 */
public class ConfigLoader implements HttpDownloadAsyncListener {

    /**
     * Starts as a no-op listener, so results that arrive before setListener is called are dropped;
     * ConfigurableMediator's constructor replaces it.
     */
    private ConfigurationLoadListener listener;

    private String packageName;
    private AdManagerConfig managerConfig;

    public ConfigLoader(String packageName, AdManagerConfig managerConfig) {
        this.packageName = packageName;
        this.managerConfig = managerConfig;

        this.listener = new ConfigurationLoadListener() {
            @Override
            public void onConfigurationLoaded(MediationConfig config) {
                // Nothing needed -- listener is dead air
            }

            @Override
            public void onConfigurationLoadFailed(Exception e) {
                // Nothing needed -- listener is dead air
            }
        };
    }

    /**
     * Returns right away; the outcome is delivered later through the listener, never as a return
     * value or an exception.
     */
    public void requestRemoteConfiguration() {
        URL configURL;
        try {
            configURL = buildConfigUrl();
        } catch (MalformedURLException e) {
            AdLog.log(
                    SystemLayer.MEDIATOR,
                    AdNetwork.None,
                    AdType.INTERSTITIAL,
                    EventType.AD_NETWORK_CONFIGURE_FAILED,
                    new Pair<String, Object>("Error", String.format(Locale.US, "Remote URL invalid: %s", managerConfig.getInterstitialControlUrl()))
            );
            // Sending the bad-URL case through onRemoteError gives the listener the same failure
            // callback as a download error, so callers handle one failure path.
            onRemoteError(e);
            return;
        }

        HttpDownloadAsyncTask task = createDownloadTask();
        // The task calls back into onRemoteSuccess or onRemoteError, because createDownloadTask
        // passes this object as its listener.
        task.execute(configURL);
    }

    @Override
    public void onRemoteSuccess(String data) {
        Gson gson = new Gson();

        try {
            RemoteMediationConfig remoteConfig = gson.fromJson(data, RemoteMediationConfig.class);
            // Gson returns null for an empty body, so that case is turned into a syntax error to
            // reach the failure callback instead of a null dereference.
            if (remoteConfig == null) throw new JsonSyntaxException("Empty configuration");
            this.listener.onConfigurationLoaded(remoteConfig.getMediationConfig());
        } catch (JsonSyntaxException e) {
            this.listener.onConfigurationLoadFailed(e);
        }
    }

    @Override
    public void onRemoteError(Exception e) {
        this.listener.onConfigurationLoadFailed(e);
    }

    public void setListener(ConfigurationLoadListener listener) {
        this.listener = listener;
    }

    /**
     * For a base of "B" and a package of "p" this yields "B/p/android/ads_config.json"; a subclass
     * can override this and createDownloadTask to change the URL or the task.
     */
    protected URL buildConfigUrl() throws MalformedURLException {
        String baseURL = managerConfig.getInterstitialControlUrl();
        String appSuffix = packageName + "/android/ads_config.json";
        String fullURL = baseURL + "/" + appSuffix;

        return new URL(fullURL);
    }

    protected HttpDownloadAsyncTask createDownloadTask() {
        return new HttpDownloadAsyncTask(this);
    }

    interface ConfigurationLoadListener {
        void onConfigurationLoaded(MediationConfig config);
        void onConfigurationLoadFailed(Exception e);
    }

}
