/*
 * Keeps the order of incentivized ad providers used by BaseMediator's providers list, fetched as a
 * JSON array of network names from a URL built from the config's control URL, the package name and
 * the device type. The constructor starts the first request, and loadIncentivized starts another
 * once more than a day has passed since the last one began. Download results only store
 * remoteOrder. onActivityCreated and loadIncentivized then rebuild the providers list through the
 * Providers factory before handing over to the superclass. The very first rebuild uses the
 * built-in default order, whatever has been downloaded by then.
 */
package com.cydero.ads.incentivized.mediators;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.cydero.ads.utils.remote.HttpDownloadAsyncListener;
import com.cydero.ads.utils.remote.HttpDownloadAsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Remotely load a provider order for the mediator. Requests the list again on an incentivized load if more than
 * one day has passed since the previous request (otherwise it will use the last loaded version); a loaded order
 * is only applied at the next activity creation or incentivized load.
 */
public class RemoteMediator extends BaseMediator implements HttpDownloadAsyncListener {

    /**
     * Source of the base control URL that buildConfigUrl extends.
     */
    private AdManagerConfig config;

    /**
     * Null before any successful download and again after a failed one. setProviderOrder replaces
     * it as a whole rather than mutating it.
     */
    @Nullable
    protected CopyOnWriteArrayList<String> remoteOrder;

    /**
     * False only until the first updateProviderListIfNeeded call, which must use the default order
     * even if a remote order has already arrived.
     */
    private boolean initialized;
    private String packageName;
    /**
     * Start time of the latest request, set before the URL is built, so attempts with an invalid
     * URL or a failed download also restart the one-day timer.
     */
    private Date remoteLoadDate;
    private String deviceType;

    public RemoteMediator(Application application, AdManagerConfig config) {
        this.config = config;
        this.packageName = application.getPackageName();
        // Becomes a path segment of the config URL, so phones and tablets fetch separate orders.
        this.deviceType = Utils.isTablet(application.getApplicationContext()) ? "tablet" : "phone";
        // The downloaded order is not used here; it waits for a later updateProviderListIfNeeded
        // call.
        requestRemoteOrder();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        updateProviderListIfNeeded(activity);
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void loadIncentivized(Activity activity, IncentivizedProviderLoadListener listener) {
        // While the last request is under a day old, the stored remoteOrder (or the default order,
        // if none is stored) is reused without a new request.
        if(isRemoteConfigExpired()) {
            requestRemoteOrder();
        }
        // Rebuilding before the superclass call makes BaseMediator load from providers that match
        // the current order.
        updateProviderListIfNeeded(activity);
        super.loadIncentivized(activity, listener);
    }

    @Override
    public void onRemoteSuccess(String jsonResponse) {
        String[] networkNames;
        try {
            // For example, the response ["vungle","tapjoy"] yields {"vungle","tapjoy"}. A
            // non-array body or a non-primitive element throws one of the caught exceptions.
            networkNames = parseNetworkNames(jsonResponse);
        } catch(JsonParseException | IllegalStateException | ClassCastException | UnsupportedOperationException e) {
            AdLog.log(
                    SystemLayer.MEDIATOR,
                    AdNetwork.None,
                    AdType.INCENTIVIZED,
                    EventType.AD_NETWORK_CONFIGURE_FAILED,
                    new Pair<String, Object>("Failed to Parse Remote Network Config", jsonResponse)
            );
            // On a parse failure the previous remoteOrder is kept, unlike onRemoteError, which
            // clears it.
            return;
        }
        // An empty JSON array stores an empty order, which later empties the providers list.
        setProviderOrder(Arrays.asList(networkNames));
    }

    @Override
    public void onRemoteError(Exception exception) {
        AdLog.log(
                SystemLayer.MEDIATOR,
                AdNetwork.None,
                AdType.INCENTIVIZED,
                EventType.AD_NETWORK_CONFIGURE_FAILED,
                new Pair<String, Object>("Failed to load remote network config", exception.toString())
        );
        // Clearing makes the next update fall back to the default order.
        remoteOrder = null;
    }

    /**
     * Takes effect only at the next updateProviderListIfNeeded call.
     */
    public void setProviderOrder(List<String> providerOrder) {
        remoteOrder = new CopyOnWriteArrayList<>(providerOrder);
    }

    /**
     * Update the order used for loading providers: the default order on first use or while no remote
     * order is loaded, otherwise the remote order.
     */
    protected void updateProviderListIfNeeded(Activity activity) {
        if(!initialized) {
            setupProviderList(activity, getDefaultProviderOrder());
            initialized = true;
        } else if(remoteOrder == null) {
            setupProviderList(activity, getDefaultProviderOrder());
        } else {
            setupProviderList(activity, remoteOrder);
        }
    }

    protected void setupProviderList(Activity activity, List<String> providerOrder) {
        // When the order is unchanged, the existing provider objects are kept and nothing is
        // logged.
        if(!providerOrderMatches(activity, providers, providerOrder)) {
            providers.clear();
            Providers providerFactory = Providers.getInstance();
            ArrayList<String> badNetworkNames = new ArrayList<>();
            for(String name : providerOrder) {
                IncentivizedAdProvider network = providerFactory.getIncentivizedByName(activity, name);
                if(network!=null) {
                    providers.add(network);
                } else {
                    // Unknown names are dropped, so the providers list can be shorter than the
                    // order it came from.
                    badNetworkNames.add(name);
                }
            }

            if(badNetworkNames.size()>0) {
                AdLog.log(
                        SystemLayer.MEDIATOR,
                        AdNetwork.None,
                        AdType.INCENTIVIZED,
                        EventType.AD_NETWORK_CONFIGURE_FAILED,
                        new Pair<String, Object>("Error", String.format(Locale.US, "No networks with name(s): %s ", badNetworkNames.toString()))
                );
            }
            AdLog.log(
                    SystemLayer.MEDIATOR,
                    AdNetwork.None,
                    AdType.INCENTIVIZED,
                    EventType.AD_NETWORK_CONFIGURED,
                    new Pair<String, Object>("Networks", providers.toString()));
        }
    }

    public boolean usingDefaultOrder() {
        // Also true before the first successful download and after any download error.
        return remoteOrder == null;
    }

    private void requestRemoteOrder() {
        remoteLoadDate = new Date();
        URL remoteUrl;
        try {
            // When no control URL is configured, buildConfigUrl returns an empty string. That
            // makes new URL throw, so the error is logged and no download runs.
            remoteUrl = new URL(buildConfigUrl());
        } catch(MalformedURLException e) {
            AdLog.log(
                    SystemLayer.MEDIATOR,
                    AdNetwork.None,
                    AdType.INCENTIVIZED,
                    EventType.AD_NETWORK_CONFIGURE_FAILED,
                    new Pair<String, Object>("Error", String.format(Locale.US, "Remote URL invalid: %s", config.getIncentivizedControlUrl()))
            );
            return;
        }

        new HttpDownloadAsyncTask(this).execute(remoteUrl);
    }

    /**
     * Matches only when both lists have the same length and every position equals the factory's
     * provider for that name. For example, providers [tapjoy, vungle] against ["vungle","tapjoy"]
     * fails at index 0. An unknown name gets null from the factory, which never matches.
     */
    private boolean providerOrderMatches(Activity activity, List<IncentivizedAdProvider> currentProviders, List<String> newOrder) {
        if(newOrder.size() == currentProviders.size()) {
            Providers providerFactory = Providers.getInstance();
            for(int i = 0; i < newOrder.size(); i++) {
                if(!currentProviders.get(i).equals(providerFactory.getIncentivizedByName(activity, newOrder.get(i)))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    protected List<String> getDefaultProviderOrder() {
        // Returns a new list on each call, so callers may hold or change it.
        List<String> defaultOrder = new ArrayList<>();
        defaultOrder.add("tapjoy");
        defaultOrder.add("vungle");
        defaultOrder.add("applovin");
        defaultOrder.add("adcolony");
        return defaultOrder;
    }

    private String buildConfigUrl() {
        String baseUrl = config.getIncentivizedControlUrl();
        // For base B, package p and a tablet, the result is B/p/android/tablet/config.json. A null
        // or empty base gives an empty string.
        return baseUrl!=null && !baseUrl.isEmpty() ? config.getIncentivizedControlUrl() + "/" + packageName + "/android/" + deviceType + "/config.json" : "";
    }

    private String[] parseNetworkNames(String jsonResponse) throws JsonParseException, IllegalStateException, ClassCastException, UnsupportedOperationException{
        JsonArray networksArray = new JsonParser().parse(jsonResponse).getAsJsonArray();
        String[] networkNames = new String[networksArray.size()];
        for(int i = 0; i < networksArray.size(); i++) {
            networkNames[i] = networksArray.get(i).getAsString();
        }
        return networkNames;
    }

    private boolean isRemoteConfigExpired() {
        // Stays false when no request has been started. Only a gap of strictly more than 24 hours
        // counts as expired.
        boolean expired = false;
        if(remoteLoadDate != null) {
            Date currentDate = new Date();
            long msDifference = currentDate.getTime() - remoteLoadDate.getTime();
            if(msDifference > TimeUnit.DAYS.toMillis(1)) {
                expired = true;
            }
        }
        return expired;
    }
}
