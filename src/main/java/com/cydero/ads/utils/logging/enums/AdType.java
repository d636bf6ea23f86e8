package com.cydero.ads.utils.logging.enums;

/**
 * Ad kinds a log line names, printed as constant names.
 */
public enum AdType {
    INTERSTITIAL,
    INCENTIVIZED,
    BANNER
}
