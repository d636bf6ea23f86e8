/*
 * Turns an ad event into one SYSTEM-layer log line through AdLog. The line carries the failure
 * reason and whether the backfill served the ad.
 */
package com.cydero.ads.utils.analytics;

import android.util.Pair;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

public final class AdEventManager {
    private AdEventManager() {
    }

    public static void postEvent(EventType eventType, AdFailureReason reason, AdNetwork network, AdType type, boolean isBackfill) {
        // Extras print in this order, so a line ends like "Reason=null Backfill=false" when no
        // reason is given.
        AdLog.log(SystemLayer.SYSTEM, network, type, eventType,
                AdLog.reasonExtra(reason), new Pair<String, Object>("Backfill", isBackfill));
    }
}
