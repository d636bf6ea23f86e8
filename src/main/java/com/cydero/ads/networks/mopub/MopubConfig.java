/*
 * MoPub ad unit ids for interstitials and banners, stored as given without checks.
 */
package com.cydero.ads.networks.mopub;

public class MopubConfig {
    public final String interstitialId;
    public final String bannerId;

    public MopubConfig(String interstitialId, String bannerId) {
        this.interstitialId = interstitialId;
        this.bannerId = bannerId;
    }
}
