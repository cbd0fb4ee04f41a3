/*
 * Lifecycle hooks whose bodies are all empty, so calling them has no effect.
 */
package com.calvotor.hodoklr.platform;

import android.app.Activity;

public class LicenseInterface {
	public static void onCreate(Activity activity) {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onDestroy() {
	}

}
