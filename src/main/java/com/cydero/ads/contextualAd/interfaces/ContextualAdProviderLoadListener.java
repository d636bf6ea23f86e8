/*
 * Load callbacks for a contextual ad, each carrying the context string it concerns.
 */
package com.cydero.ads.contextualAd.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface ContextualAdProviderLoadListener {
    void onContextualAdReady(String context);
    void onFailure(AdFailureReason reason, String context);
}
