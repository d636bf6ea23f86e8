/*
 * Reasons an ad load or show can fail, passed to failure callbacks.
 */
package com.cydero.ads.manager.enums;

public enum AdFailureReason {
    NONE,
    NETWORK_ERROR,
    UNSPECIFIED,
    NO_AD_AVAILABLE,
    ALREADY_LOADING,
    INTERSTITIAL_ALREADY_DISPLAYING
}
