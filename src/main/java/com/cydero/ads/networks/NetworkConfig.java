/*
 * Immutable bundle of the three per-network settings returned by AdManagerConfig. Providers reads
 * each part only when it first builds that network's object.
 */
package com.cydero.ads.networks;

import com.cydero.ads.networks.googleplay.GooglePlayConfig;
import com.cydero.ads.networks.mopub.MopubConfig;
import com.cydero.ads.networks.tapjoy.TapjoyConfig;

public class NetworkConfig {
    private final TapjoyConfig tapjoyConfig;
    private final MopubConfig mopubConfig;
    private final GooglePlayConfig googlePlayConfig;

    /**
     * No argument is checked; a null is stored and handed on as is.
     */
    public NetworkConfig(TapjoyConfig tapjoyConfig, MopubConfig mopubConfig, GooglePlayConfig googlePlayConfig) {
        this.tapjoyConfig = tapjoyConfig;
        this.mopubConfig = mopubConfig;
        this.googlePlayConfig = googlePlayConfig;
    }

    public TapjoyConfig getTapjoyConfig() {
        return tapjoyConfig;
    }

    public MopubConfig getMopubConfig() {
        return mopubConfig;
    }

    public GooglePlayConfig getGooglePlayConfig() {
        return googlePlayConfig;
    }
}
