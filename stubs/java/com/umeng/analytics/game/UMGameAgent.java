// Stand-in for the Umeng game analytics SDK: its online parameters. There is no Umeng server here,
// so updateOnlineConfig fetches nothing and a parameter that is not in onlineConfig reads "".
// Nothing in the program fills onlineConfig; a test may put values as the server would.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UMGameAgent {
	public static final Map<String, String> onlineConfig = new HashMap<String, String>();

	public static void updateOnlineConfig(Context context) {
		Log.d("UMGameAgent", "updateOnlineConfig");
	}

	public static String getConfigParams(Context context, String key) {
		String value = onlineConfig.get(key);
		return value == null ? "" : value;
	}
}
