/*
 * Supplies an advertising id, or null when none is available.
 */
package com.cydero.ads.utils;

import android.support.annotation.Nullable;

public interface AdvertisingIdSource {
    @Nullable
    String getAdvertisingId();
}
