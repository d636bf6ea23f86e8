/*
 * Subclasses fill the protected providers list. loadFrom starts each next attempt from the
 * previous provider's failure callback, so attempts run strictly one after another and never
 * overlap.
 */
package com.cydero.ads.incentivized.mediators;

import android.app.Activity;

import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads an incentivized ad from the providers in order: the first that is ready is reported, and
 * NO_AD_AVAILABLE when none is.
 */
public class BaseMediator extends EmptyActivityLifecycleCallbacks {

    protected List<IncentivizedAdProvider> providers = new ArrayList<>();

    public void loadIncentivized(Activity activity, IncentivizedProviderLoadListener listener) {
        // A copy is walked, so changes to providers while a possibly asynchronous load is in
        // progress don't shift the indexes of that attempt.
        loadFrom(new ArrayList<>(providers), 0, activity, listener);
    }

    private void loadFrom(final List<IncentivizedAdProvider> order, final int index, final Activity activity,
                          final IncentivizedProviderLoadListener listener) {
        // With two providers, index 0 fails, then index 1 fails, and index 2 >= size 2 ends here.
        // An empty list fails at once.
        if (index >= order.size()) {
            listener.failure(AdFailureReason.NO_AD_AVAILABLE);
            return;
        }
        order.get(index).loadIncentivized(activity, new IncentivizedProviderLoadListener() {
            @Override
            public void ready() {
                listener.ready();
            }

            @Override
            public void failure(AdFailureReason reason) {
                // The provider's own reason is dropped; only the final NO_AD_AVAILABLE reaches the
                // caller.
                loadFrom(order, index + 1, activity, listener);
            }
        });
    }
}
