/*
 * Adapts a MoPub interstitial to the Tapjoy custom placement contract. A content request creates
 * the interstitial and loads it on the main thread. MoPub's listener callbacks are then passed on
 * to the stored Tapjoy listener as load, failure, shown and dismiss events. The activity, listener
 * and interstitial fields are set during the request and read later by showContent and the
 * callbacks, so a request must come before any show.
 */
package com.tapjoy.mediation.customplacement.mopub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.tapjoy.TapjoyLog;
import com.tapjoy.mediation.TJCustomPlacement;
import com.tapjoy.mediation.TJCustomPlacementListener;

/**
 * Custom placement for MoPub mediation.
 */

public class MoPubCustomPlacement implements MoPubInterstitial.InterstitialAdListener, TJCustomPlacement
{
	private static final String TAG = "MoPubCustomPlacement";

	/**
	 * Bundle key whose string value in the extras is passed to MoPub as the ad unit ID.
	 */
	public static final String AD_UNIT_ID_KEY = "adUnitID";

	static {
		TapjoyLog.i(TAG, "Class initialized with " + " version ");
	}

	private Activity activity;
	private MoPubInterstitial mInterstitialAd;
	private TJCustomPlacementListener tapjoyListener;

	@Override
	public void requestContentWithCustomPlacementParams(final Context context, final TJCustomPlacementListener listener, final Bundle extras)
	{
		TapjoyLog.i(TAG, "Requesting content for custom placement class: MoPubCustomPlacement");

		// Only an Activity is accepted; any other context reports the failure to the listener at
		// once and creates no ad.
		if(context instanceof Activity)
		{

			activity = (Activity) context;
			tapjoyListener = listener;

			Runnable mainRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					// The interstitial is built inside the runnable so that construction and load
					// both run on the main thread. This instance is registered as listener before
					// load, so the load result arrives in onInterstitialLoaded or
					// onInterstitialFailed.
					mInterstitialAd = new MoPubInterstitial(activity, extras.getString(AD_UNIT_ID_KEY));
					mInterstitialAd.setInterstitialAdListener(MoPubCustomPlacement.this);

					//This will cause the Interstitial to Load on the UI Thread
					requestNewInterstitial();
				}
			};

			// When called off the main thread, the runnable is only posted, so this method returns
			// before the interstitial exists.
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
			TapjoyLog.e(TAG, "Creation of MoPub interstitial failed");

			listener.onCustomPlacementFailure(new Error(TAG + "Cannot construct ad unit. Context was not an activity."));
		}
	}

	@Override
	public void showContent()
	{
		// The show step is always posted, even from the main thread, so it runs after a request
		// runnable already queued on the same main looper.
		Handler mainHandler = new Handler(Looper.getMainLooper());

		Runnable mainRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				TapjoyLog.i(TAG, "Showing content for custom placement class: MoPubCustomPlacement");

				// If the ad is not ready, nothing is shown and the Tapjoy listener receives no
				// event; only a log line is written.
				if (mInterstitialAd.isReady()) {
					mInterstitialAd.show();
				} else {
					TapjoyLog.e(TAG, "Can't show MoPub interstitial. Ad not ready or loaded");
				}
			}
		};

		mainHandler.post(mainRunnable);
	}

	private void requestNewInterstitial()
	{
		mInterstitialAd.load();
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial)
	{
		TapjoyLog.i(TAG, "MoPub interstitial loaded");

		tapjoyListener.onCustomPlacementLoad();
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
	{
		TapjoyLog.e(TAG, "MoPub interstitial request failed");

		tapjoyListener.onCustomPlacementFailure(new Error("MoPub onInterstitialFailed: " + errorCode));
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial)
	{
		TapjoyLog.i(TAG, "MoPub interstitial shown");

		tapjoyListener.onCustomPlacementContentShown();
	}

	/**
	 * Clicks are not passed on to the Tapjoy listener.
	 */
	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial)
	{
		// not applicable
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial)
	{
		TapjoyLog.i(TAG, "MoPub interstitial dismissed");

		tapjoyListener.onCustomPlacementContentDismiss();
	}
}
