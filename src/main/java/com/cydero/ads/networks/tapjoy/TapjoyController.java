/*
 * A single query, whether Tapjoy mediation is enabled; it offers no change callback.
 */
package com.cydero.ads.networks.tapjoy;

public interface TapjoyController {
    boolean isTapjoyMediationEnabled();
}
