// Stand-in for the Tapjoy SDK (an ad service, not rebuilt here): placement callbacks.
package com.tapjoy;

public interface TJPlacementListener {
    void onContentReady(TJPlacement placement);
    void onRequestFailure(TJPlacement placement, String error);
    void onContentShow(TJPlacement placement);
    void onContentDismiss(TJPlacement placement);
}
