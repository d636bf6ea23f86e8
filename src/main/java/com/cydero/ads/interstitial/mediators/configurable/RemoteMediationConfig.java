package com.cydero.ads.interstitial.mediators.configurable;

/**
 * This is the POJO Gson will deserialize its JSON objects into.
 */

@SuppressWarnings("WeakerAccess")
public class RemoteMediationConfig {

    private MediationConfig interstitial_mediation;

    RemoteMediationConfig() {
        this(MediationConfig.defaultConfig());
    }

    public RemoteMediationConfig(MediationConfig config) {
        this.interstitial_mediation = config;
    }

    public MediationConfig getMediationConfig() {
        return interstitial_mediation;
    }

}
