/*
 * Chooses which of three mediators (MoPub, Tapjoy or elastic) serves interstitials from a stable
 * per-device segment in 0..99 and the current MediationConfig's percentage rates. Each call to
 * mediator() recomputes the choice, so a new config from setConfig takes effect on the next call.
 * The controller also passes itself to the MoPub mediator as a local extra and answers
 * isTapjoyMediationEnabled.
 */
package com.cydero.ads.interstitial.mediators.configurable;

import android.os.Build;

import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.mediators.elastic.ElasticMediator;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.networks.tapjoy.TapjoyController;
import com.cydero.ads.networks.tapjoy.TapjoyMediator;
import com.cydero.ads.utils.AdvertisingIdSource;

import java.util.HashMap;
import java.util.Map;

/**
 * This class receives a config and selects the appropriate mediator to show ads.
 */
public class ConfigurableMediatorController implements TapjoyController {

    // Internal Mediators
    private final TapjoyMediator tapjoyMediator;
    private final MopubMediator mopubMediator;
    private final ElasticMediator elasticMediator;

    // Support
    private final AdvertisingIdSource adIdSource;

    // Configs
    private MediationConfig config = MediationConfig.defaultConfig();

    // State
    protected int segment;

    public ConfigurableMediatorController(
            TapjoyMediator tapjoy,
            MopubMediator mopub,
            ElasticMediator elasticMediator,
            AdvertisingIdSource adIdSource) {

        this.tapjoyMediator = tapjoy;
        this.mopubMediator = mopub;
        this.elasticMediator = elasticMediator;
        this.adIdSource = adIdSource;
        // The segment is derived once here and again on each setConfig, not on every mediator()
        // call.
        this.segment = this.fetchSegment();

        Map<String, Object> mopubExtras = new HashMap<>();
        // Passes this controller to the MoPub mediator through its local interstitial extras under
        // this key.
        mopubExtras.put("CYDERO_TJ_CONTROLLER", this);
        mopub.setLocalInterstitialExtras(mopubExtras);
    }

    public InterstitialAdMediator mediator() {
        // The rates mark out consecutive ranges: with mopub 20, tapjoy 30 and auto 50, segment 15
        // gives MoPub, 35 gives Tapjoy and 70 gives elastic. The default config (mopub 0, tapjoy
        // 0) always gives elastic.
        if (segment < config.getMopubRate()) {
            return mopubMediator;
        } else if (segment < (config.getMopubRate() + config.getTapjoyRate())) {
            return tapjoyMediator;
        } else {
            return elasticMediator;
        }
    }

    public void setConfig(MediationConfig config) {
        if (!this.config.equals(config)) {
            // This runs before config is replaced, so the mediator invalidated is the one chosen
            // under the old config.
            this.mediator().invalidateInterstitial();
        }

        this.segment = this.fetchSegment();
        this.config  = config;
    }

    public void useDefaultMediator() {
        setConfig(MediationConfig.defaultConfig());
    }

    protected int fetchSegment() {
        String advertisingId = adIdSource.getAdvertisingId();
        if (advertisingId != null) {
            // hashCode % 100 lies in -99..99, so abs maps it into 0..99; a hash of -1234 gives -34
            // and then 34.
            return Math.abs(advertisingId.hashCode() % 100);
        } else {
            return Math.abs(Build.SERIAL.hashCode() % 100);
        }
    }

    @Override
    public boolean isTapjoyMediationEnabled() {
        return this.mediator() == tapjoyMediator;
    }
}
