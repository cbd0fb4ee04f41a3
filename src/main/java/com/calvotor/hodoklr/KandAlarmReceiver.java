package com.calvotor.hodoklr;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * The downloader's alarm: starts the download service again if a download is still required.
 */
public class KandAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The notification brings back the game's entry, as initializeDownload's does.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
					PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT), KandDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("OBB", "Cannot find own package");
		}
	}
}
