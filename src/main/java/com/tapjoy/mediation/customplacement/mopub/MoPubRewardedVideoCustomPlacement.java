/*
 * Adapts MoPub rewarded video to the Tapjoy custom placement contract. A request stores the ad
 * unit ID, then on the main thread initializes MoPub rewarded video with the activity, registers
 * this instance as listener and loads the unit. MoPub callbacks become Tapjoy events: load success
 * or failure, start as shown, close as dismiss, and completion as a reward with label and amount.
 * The stored ad unit ID links the request to showContent, so a request must come first.
 */
package com.tapjoy.mediation.customplacement.mopub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.tapjoy.TapjoyLog;
import com.tapjoy.mediation.TJCustomPlacement;
import com.tapjoy.mediation.TJCustomPlacementListener;

import java.util.Set;

/**
 * Custom RewardedVideo placement for MoPub mediation.
 */
public class MoPubRewardedVideoCustomPlacement implements MoPubRewardedVideoListener, TJCustomPlacement
{
	private static final String TAG = "MoPubRewardedVideoCustomPlacement";

	public static final String AD_UNIT_ID_KEY = "adUnitID";

	static {
		TapjoyLog.i(TAG, "Class initialized with " + " version ");
	}

	private Activity activity;
	private TJCustomPlacementListener tapjoyListener;
	private String videoId;

	@Override
	public void requestContentWithCustomPlacementParams(final Context context, final TJCustomPlacementListener listener, final Bundle extras)
	{
		TapjoyLog.i(TAG, "Requesting content for custom placement class: MoPubRewardedVideoCustomPlacement");

		if(context instanceof Activity)
		{
			activity = (Activity) context;
			tapjoyListener = listener;
			// The ad unit ID is read on the calling thread and kept, so showContent can use it
			// later.
			videoId = extras.getString(AD_UNIT_ID_KEY);

			Runnable mainRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					// Initialize, register the listener, then load: this order makes sure
					// callbacks from this load reach this instance. The listener is set through a
					// static MoPub call rather than on a per-ad object.
					MoPub.initializeRewardedVideo(activity);
					MoPub.setRewardedVideoListener(MoPubRewardedVideoCustomPlacement.this);
					// An empty settings object is passed with the load; it carries no values.
					final TapjoyMediationSettings tapjoyMediationSettings = new TapjoyMediationSettings();

					MoPub.loadRewardedVideo(videoId, tapjoyMediationSettings);
				}
			};

			if (Looper.myLooper() == Looper.getMainLooper()) {
				mainRunnable.run();
			} else {
				//Request must be done on Main Thread
				Handler mainHandler = new Handler(context.getMainLooper());
				mainHandler.post(mainRunnable);
			}

		}
		else
		{
			TapjoyLog.e(TAG, "Creation of MoPub rewarded video failed");

			listener.onCustomPlacementFailure(new Error(TAG + "Cannot construct ad unit. Context was not an activity."));
		}
	}

	@Override
	public void showContent()
	{
		TapjoyLog.i(TAG, "Showing content for custom placement class: MoPubRewardedVideoCustomPlacement");
		// Unlike the interstitial placement, this switches no thread and checks no readiness; the
		// stored ID goes straight to MoPub.
		MoPub.showRewardedVideo(videoId);
	}

	/**
	 * Callbacks are passed on without comparing adUnitId to the stored videoId.
	 */
	@Override
	public void onRewardedVideoLoadSuccess(@NonNull String adUnitId)
	{
		TapjoyLog.i(TAG, "MoPub rewarded video load succeeded");

		tapjoyListener.onCustomPlacementLoad();
	}

	@Override
	public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode)
	{
		TapjoyLog.e(TAG, "MoPub rewarded video failed to load");

		tapjoyListener.onCustomPlacementFailure(new Error("MoPub onRewardedVideoLoadFailure: " + errorCode));
	}

	@Override
	public void onRewardedVideoStarted(@NonNull String adUnitId)
	{
		TapjoyLog.i(TAG, "MoPub rewarded video started");

		tapjoyListener.onCustomPlacementContentShown();
	}

	/**
	 * Playback errors are not passed on, so a video that loaded but fails to play sends no Tapjoy
	 * failure.
	 */
	@Override
	public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode code)
	{
		// not applicable
	}

	@Override
	public void onRewardedVideoClosed(@NonNull String adUnitId)
	{
		TapjoyLog.i(TAG, "MoPub rewarded video closed");

		tapjoyListener.onCustomPlacementContentDismiss();
	}

	/**
	 * The reward label and amount are passed on unchanged; the set of ad unit IDs is not examined.
	 */
	@Override
	public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward)
	{
		TapjoyLog.i(TAG, "MoPub rewarded video completed with reward: "+reward.getLabel()+", amount:"+reward.getAmount());

		tapjoyListener.onCustomPlacementReward(reward.getLabel(), reward.getAmount());
	}

	/**
	 * Empty implementation that exists only because loadRewardedVideo takes MediationSettings.
	 */
	public static final class TapjoyMediationSettings implements MediationSettings {}
}
