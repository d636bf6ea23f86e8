// Stand-in for Google Play services (a device service, not rebuilt here): no Play services run
// here, so the lookup fails unless an ID was set through setAdvertisingId.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    private static volatile String advertisingId;

    public static void setAdvertisingId(String id) {
        advertisingId = id;
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        String id = advertisingId;
        if (id == null) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return new Info(id);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
