/*
 * Outcome of an incentivized load: ready, or failure with a reason.
 */
package com.cydero.ads.incentivized.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedProviderLoadListener {
    void ready();
    void failure(AdFailureReason reason);
}
