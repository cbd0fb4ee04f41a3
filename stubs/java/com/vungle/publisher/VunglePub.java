// Stand-in for the Vungle SDK: plays no ad, so the registered listener hears nothing from it.
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private EventListener listener;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	public void playAd(AdConfig config) {
		Log.d("VunglePub", "playAd");
	}
}
