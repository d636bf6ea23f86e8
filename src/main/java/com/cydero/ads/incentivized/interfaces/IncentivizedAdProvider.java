/*
 * A source that loads an incentivized ad and reports through the listener.
 */
package com.cydero.ads.incentivized.interfaces;

import android.app.Activity;

public interface IncentivizedAdProvider {
    void loadIncentivized(Activity activity, IncentivizedProviderLoadListener listener);
}
