// Stand-in for the MobileAppTracker SDK: sends nothing; tracked actions are only logged.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	private static final String TAG = "MobileAppTracker";

	public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
	}

	public void setDebugMode(boolean debug) {
	}

	public void trackInstall() {
		Log.d(TAG, "trackInstall");
	}

	public void trackUpdate() {
		Log.d(TAG, "trackUpdate");
	}

	public void trackAction(String action) {
		Log.d(TAG, "trackAction " + action);
	}
}
