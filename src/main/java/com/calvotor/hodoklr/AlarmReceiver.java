/*
 * Builds and posts a local notification from the broadcast's extras: its icon, defaults, title,
 * text, extra flags, and the tag it is posted under. On Android O and later the "notif" channel,
 * named after the title, is registered first, because a notification on an unregistered channel is
 * not shown there. Tapping it starts the app's launch activity.
 */
package com.calvotor.hodoklr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows the local notification that Kernel.PostNotif scheduled, as its extras describe it. A tap
 * opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL = "notif";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, intent.getStringExtra("contentTitle"),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Notification notification = new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(intent.getIntExtra("icon", 0))
				.setDefaults(intent.getIntExtra("defaults", 0))
				.setContentTitle(intent.getStringExtra("contentTitle"))
				.setContentText(intent.getStringExtra("contentText"))
				.setContentIntent(PendingIntent.getActivity(context, 0, launch, 0))
				.build();
		// The extra flags are ORed in after build(), so they add to the flags the builder set
		// instead of replacing them.
		notification.flags |= intent.getIntExtra("flag", 0);
		// The id is always 0, so a second alarm with the same tag replaces the earlier
		// notification instead of adding another.
		manager.notify(intent.getStringExtra("Tag"), 0, notification);
	}
}
