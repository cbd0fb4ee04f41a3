// Stand-in for the PlayHaven SDK: the game-open request; it is only logged.
package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

public class OpenRequest {
	public void send(Context context) {
		Log.d("PlayHaven", "open");
	}
}
