// Stand-in for the APK expansion downloader library: starts the download service when the main
// expansion file of this version is missing, and connects a client to that service.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/**
	 * Unlike the library, this stub checks only the main file's presence, ignores
	 * notificationClient, and never answers LVL_CHECK_REQUIRED (1).
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		if (Helpers.getSaveFile(context, Helpers.getExpansionAPKFileName(context, true, versionCode)).isFile()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private final Messenger messenger = new Messenger(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Every message is read as a state change; unlike the library, nothing ever
					// reaches onDownloadProgress.
					client.onDownloadStateChanged(msg.arg1);
				}
			});

			private final ServiceConnection connection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};

			public Messenger getMessenger() {
				return messenger;
			}

			public void connect(Context c) {
				c.bindService(new Intent(c, serviceClass), connection, Context.BIND_DEBUG_UNBIND);
			}

			public void disconnect(Context c) {
				c.unbindService(connection);
			}
		};
	}
}
