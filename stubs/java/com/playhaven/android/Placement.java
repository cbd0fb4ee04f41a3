// Stand-in for the PlayHaven SDK: a placement. There is no server to load content from, so each
// preload reports contentFailed to the listener, later on the main thread.
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Placement {
	private final String tag;
	private PlacementListener listener;

	public Placement(String placementTag) {
		tag = placementTag;
	}

	public void setListener(PlacementListener listener) {
		this.listener = listener;
	}

	public void preload(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.contentFailed(Placement.this, new PlayHavenException("no content for " + tag + ": no server"));
				}
			}
		});
	}
}
