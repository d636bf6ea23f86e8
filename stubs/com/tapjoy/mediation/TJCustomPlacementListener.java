// Stand-in for the Tapjoy SDK (an ad service, not rebuilt here): what a custom placement reports.
package com.tapjoy.mediation;

public interface TJCustomPlacementListener {
    void onCustomPlacementLoad();
    void onCustomPlacementFailure(Error error);
    void onCustomPlacementContentShown();
    void onCustomPlacementContentDismiss();
    void onCustomPlacementReward(String label, int amount);
}
