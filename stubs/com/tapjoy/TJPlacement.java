// Stand-in for the Tapjoy SDK (an ad service, not rebuilt here): a placement by name. A request
// for an empty or null name fails, any other is ready; a show of ready content reports shown,
// then dismissed. Callbacks are posted to the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TJPlacement {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(name)) {
                    listener.onRequestFailure(TJPlacement.this, "No content for placement '" + name + "'");
                } else {
                    contentReady = true;
                    listener.onContentReady(TJPlacement.this);
                }
            }
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) return;
        contentReady = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShow(TJPlacement.this);
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
