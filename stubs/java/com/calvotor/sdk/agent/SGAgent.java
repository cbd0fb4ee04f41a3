// Stand-in for the publisher's SGAgent SDK (Sega ID, events, push, more games): no account, push
// or server here; each call is only logged.
package com.calvotor.sdk.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvotor.sdk.agent.listener.SGPushListener;

import java.util.Arrays;

public class SGAgent {
	private static final String TAG = "SGAgent";

	public static class Facebook {
		public void authorizeCallback(int requestCode, int resultCode, Intent data) {
			Log.d(TAG, "authorizeCallback " + requestCode + " " + resultCode);
		}
	}

	private static final Facebook facebook = new Facebook();

	public static Facebook getFacebookInstance() {
		return facebook;
	}

	public static void init(Context context, String gameKey, String gameID) {
		Log.d(TAG, "init " + gameKey + " " + gameID);
	}

	public static void setSegaIdPopUpFrequency(int frequency) {
		Log.d(TAG, "setSegaIdPopUpFrequency " + frequency);
	}

	public static void enablePush(Activity activity, String gcmSenderId, String appKey) {
		Log.d(TAG, "enablePush " + gcmSenderId + " " + appKey);
	}

	public static void setPushListener(SGPushListener listener) {
		Log.d(TAG, "setPushListener");
	}

	public static void showPushMessages(Activity activity) {
		Log.d(TAG, "showPushMessages");
	}

	public static void checkAndShowSegaIdScreen(Activity activity, boolean onUserAction) {
		Log.d(TAG, "checkAndShowSegaIdScreen " + onUserAction);
	}

	public static void startSession(Activity activity) {
		Log.d(TAG, "startSession");
	}

	public static void logEvent(String event) {
		Log.d(TAG, "logEvent " + event);
	}

	public static void logEvent(String event, String key, String[] values) {
		Log.d(TAG, "logEvent " + event + " " + key + " " + Arrays.toString(values));
	}

	public static void endSession(Activity activity) {
		Log.d(TAG, "endSession");
	}

	public static void showMoreGames(Activity activity) {
		Log.d(TAG, "showMoreGames");
	}

	public static void setMarketPlace(int marketPlace) {
		Log.d(TAG, "setMarketPlace " + marketPlace);
	}
}
