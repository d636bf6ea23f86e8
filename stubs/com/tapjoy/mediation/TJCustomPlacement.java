// Stand-in for the Tapjoy SDK (an ad service, not rebuilt here): a custom placement plug-in.
package com.tapjoy.mediation;

import android.content.Context;
import android.os.Bundle;

public interface TJCustomPlacement {
    void requestContentWithCustomPlacementParams(Context context, TJCustomPlacementListener listener, Bundle extras);
    void showContent();
}
