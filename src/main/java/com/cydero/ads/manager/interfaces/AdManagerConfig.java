package com.cydero.ads.manager.interfaces;

import com.cydero.ads.networks.NetworkConfig;

/**
 * What the app hands to Ads.init: the control hosts and the ids of each network.
 */
public interface AdManagerConfig {
    String getInterstitialControlUrl();
    String getIncentivizedControlUrl();
    NetworkConfig getNetworkConfig();
}
