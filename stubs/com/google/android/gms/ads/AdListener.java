// Stand-in for Google's interstitial ads (an ad service, not rebuilt here): ad callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdOpened() { }
    public void onAdClosed() { }
}
