/*
 * Networks a log line names; AdLog prints each constant's name verbatim.
 */
package com.cydero.ads.utils.logging.enums;

public enum AdNetwork {
    None,
    Tapjoy,
    MoPub,
    GooglePlay
}
