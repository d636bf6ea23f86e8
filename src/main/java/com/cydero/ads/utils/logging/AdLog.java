/*
 * Builds one space-separated line from layer, network, ad type and event, then appends any
 * name=value extras. The line is written at info level under the AdLog tag. reasonExtra builds the
 * Reason pair that callers pass among those extras.
 */
package com.cydero.ads.utils.logging;

import android.util.Log;
import android.util.Pair;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

public final class AdLog {
    private static final String TAG = "AdLog";

    private AdLog() {
    }

    @SafeVarargs
    public static void log(SystemLayer layer, AdNetwork network, AdType type, EventType event, Pair<String, Object>... extras) {
        StringBuilder line = new StringBuilder();
        line.append(layer).append(' ').append(network).append(' ').append(type).append(' ').append(event);
        for (Pair<String, Object> extra : extras) {
            // StringBuilder prints a null value as "null", so a missing failure reason still
            // appears in the line.
            line.append(' ').append(extra.first).append('=').append(extra.second);
        }
        Log.i(TAG, line.toString());
    }

    public static Pair<String, Object> reasonExtra(AdFailureReason reason) {
        return new Pair<String, Object>("Reason", reason);
    }
}
