// Stand-in for the OtherLevels SDK: sends nothing.
package com.otherlevels.android.library;

import android.app.Activity;

public class OlAndroidLibrary {
	private static final OlAndroidLibrary instance = new OlAndroidLibrary();

	public static OlAndroidLibrary getInstance() {
		return instance;
	}

	/**
	 * Does nothing in this stub, whereas the OtherLevels SDK registers the session.
	 */
	public void registerResume(String appKey, Activity activity) {
	}

	public void registerPause(String appKey, Activity activity) {
	}
}
