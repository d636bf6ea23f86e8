/*
 * Show callbacks for a contextual ad: showing, dismissed, or failure with a reason, each with its
 * context.
 */
package com.cydero.ads.contextualAd.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface ContextualAdProviderShowListener {
    void onContextualAdShowing(String context);
    void onContextualAdDismissed(String context);
    void onFailure(AdFailureReason reason, String context);
}
