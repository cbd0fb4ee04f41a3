// Stand-in for the APK expansion downloader library: the download service. It has no licence
// server to get the file locations from, so each start ends as a refused licence
// (STATE_FAILED_UNLICENSED), which it reports to the connected clients.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
	private int state = IDownloaderClient.STATE_FETCHING_URL;
	private Messenger client;

	private final Messenger messenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			client = msg.replyTo;
			report();
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		state = IDownloaderClient.STATE_FAILED_UNLICENSED;
		report();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	private void report() {
		if (client != null) {
			try {
				client.send(Message.obtain(null, 0, state, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
