/*
 * Tapjoy placement names: TapjoyProvider removes interstitialPlacement on invalidation and
 * requests incentivizedPlacement for incentivized loads.
 */
package com.cydero.ads.networks.tapjoy;

public class TapjoyConfig {
    public final String interstitialPlacement;
    public final String incentivizedPlacement;

    public TapjoyConfig(String interstitialPlacement, String incentivizedPlacement) {
        this.interstitialPlacement = interstitialPlacement;
        this.incentivizedPlacement = incentivizedPlacement;
    }
}
