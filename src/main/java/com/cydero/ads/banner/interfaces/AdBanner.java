/*
 * Handle to a created banner, whose only operation is destroy.
 */
package com.cydero.ads.banner.interfaces;

public interface AdBanner {
    void destroy();
}
