package com.cydero.ads.utils.logging.enums;

/**
 * Layer a log line comes from; AdEventManager logs SYSTEM.
 */
public enum SystemLayer {
    SYSTEM,
    MEDIATOR
}
