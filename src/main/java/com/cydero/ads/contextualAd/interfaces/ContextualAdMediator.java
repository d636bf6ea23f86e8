/*
 * Loads and shows an ad for a named context, reporting through separate load and show listeners.
 */
package com.cydero.ads.contextualAd.interfaces;

import android.app.Activity;

public interface ContextualAdMediator {
    void loadContextualAd(Activity activity, String context, ContextualAdProviderLoadListener listener);
    void showContextualAd(Activity activity, String context, ContextualAdProviderShowListener listener);
}
