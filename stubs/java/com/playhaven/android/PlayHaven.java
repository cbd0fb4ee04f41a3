// Stand-in for the PlayHaven SDK: configuration; there is no PlayHaven server here.
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

public class PlayHaven {
	public static void configure(Context context, String token, String secret) {
		Log.d("PlayHaven", "configure " + token);
	}
}
