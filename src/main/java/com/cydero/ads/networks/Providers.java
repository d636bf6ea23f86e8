package com.cydero.ads.networks;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.Ads;
import com.cydero.ads.banner.prebid.AppnexusPrebid;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.networks.googleplay.GooglePlayMediator;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;

/**
 * Creates each network's provider or mediator once, from Ads' config, and hands out that same
 * instance on every call.
 */
public class Providers {
    private static Providers instance;

    private TapjoyProvider tapjoy;
    private MopubMediator mopubMediator;
    private GooglePlayMediator googlePlayBackfill;

    public static synchronized Providers getInstance() {
        if (instance == null) {
            instance = new Providers();
        }
        return instance;
    }

    public synchronized TapjoyProvider getTapjoy(Application application) {
        if (tapjoy == null) {
            tapjoy = new TapjoyProvider(application, Ads.getConfig().getNetworkConfig().getTapjoyConfig());
        }
        return tapjoy;
    }

    public synchronized MopubMediator getMopubMediator() {
        if (mopubMediator == null) {
            mopubMediator = new MopubMediator(Ads.getConfig().getNetworkConfig().getMopubConfig(), new AppnexusPrebid());
        }
        return mopubMediator;
    }

    public synchronized GooglePlayMediator getGooglePlayBackfill() {
        if (googlePlayBackfill == null) {
            googlePlayBackfill = new GooglePlayMediator(Ads.getConfig().getNetworkConfig().getGooglePlayConfig());
        }
        return googlePlayBackfill;
    }

    /**
     * The incentivized provider for a network name of the remote order, or null for a name this
     * SDK has no provider for.
     */
    public IncentivizedAdProvider getIncentivizedByName(Activity activity, String name) {
        if ("tapjoy".equals(name)) {
            return getTapjoy(activity.getApplication());
        }
        return null;
    }
}
