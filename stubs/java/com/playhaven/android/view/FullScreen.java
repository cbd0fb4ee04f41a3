// Stand-in for the PlayHaven SDK: the full-screen placement. It has no content to show, so it
// closes at once as a self-closed placement; timeElapsed tells whether the last one closed at
// least ms ago.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.playhaven.android.Placement;

public class FullScreen extends Activity {
	private static long closedAt;

	public static boolean timeElapsed(Context context, long ms) {
		return System.currentTimeMillis() - closedAt >= ms;
	}

	public static Intent createIntent(Context context, Placement placement) {
		return new Intent(context, FullScreen.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("dismissType", PlayHavenView.DismissType.SelfClose));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closedAt = System.currentTimeMillis();
	}
}
