// Stand-in for the MoPub SDK (an ad service, not rebuilt here): rewarded video. A load of an empty
// or null ad unit fails with NO_FILL, any other fills; a show of a loaded unit reports started,
// completed with the reward set through setReward (an empty label and 0 until then), then closed.
// Callbacks are posted to the main looper.
package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPub {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> loadedAdUnits = new HashSet<>();
    private static MoPubRewardedVideoListener listener;
    private static MoPubReward reward = new MoPubReward("", 0);

    public static void setReward(String label, int amount) {
        reward = new MoPubReward(label, amount);
    }

    public static void initializeRewardedVideo(Activity activity) {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId, MediationSettings... settings) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                } else {
                    loadedAdUnits.add(adUnitId);
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static void showRewardedVideo(final String adUnitId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loadedAdUnits.remove(adUnitId)) {
                    listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    return;
                }
                listener.onRewardedVideoStarted(adUnitId);
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), reward);
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
