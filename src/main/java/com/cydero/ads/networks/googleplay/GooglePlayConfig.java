/*
 * Holds the ad unit id set on each backfill interstitial.
 */
package com.cydero.ads.networks.googleplay;

public class GooglePlayConfig {
    public final String backfillId;

    public GooglePlayConfig(String backfillId) {
        this.backfillId = backfillId;
    }
}
