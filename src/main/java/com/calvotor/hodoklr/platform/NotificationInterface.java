/*
 * onCreate starts the notification service and ignores iconIndex; the other lifecycle hooks do
 * nothing.
 */
package com.calvotor.hodoklr.platform;

import android.app.Activity;

import com.calvotor.mobile.notification.NotificationService;

public class NotificationInterface {
	public static void onCreate(Activity activity, int iconIndex) {
		NotificationService.startService(activity);
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onDestroy() {
	}

}
