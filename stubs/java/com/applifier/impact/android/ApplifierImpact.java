// Stand-in for the Applifier Impact SDK: fetches no campaigns and shows nothing.
package com.applifier.impact.android;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class ApplifierImpact {
	public static ApplifierImpact instance;

	/**
	 * Never calls the listener; the real SDK reports the results of its campaign fetches to it.
	 */
	public ApplifierImpact(Activity activity, String gameId, IApplifierImpactListener listener) {
		instance = this;
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setTestMode(boolean test) {
	}

	public void changeActivity(Activity activity) {
	}

	public void setImpactListener(IApplifierImpactListener listener) {
	}

	public boolean showImpact(Map<String, Object> options) {
		Log.d("ApplifierImpact", "showImpact " + options);
		return false;
	}
}
