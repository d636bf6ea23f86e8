// Stand-in for Google Play services (a device service, not rebuilt here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
