// Stand-in for the Chartboost SDK: caches and shows no interstitial, and never takes the back key.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBOrientation;

public class Chartboost {
	private static final Chartboost shared = new Chartboost();

	public static Chartboost sharedChartboost() {
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void startSession() {
	}

	public void setImpressionsUseActivities(boolean useActivities) {
	}

	public void setOrientation(CBOrientation orientation) {
	}

	public void cacheInterstitial() {
	}

	public void showInterstitial() {
		Log.d("Chartboost", "showInterstitial");
	}

	/**
	 * The real SDK answers true when the back key closes an ad it shows.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
