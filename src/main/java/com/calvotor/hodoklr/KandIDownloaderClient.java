/*
 * Receives callbacks from the expansion-file downloader service and passes them to the activity.
 * Progress updates drive the activity's progress dialog. State changes set its obbStatus field to
 * 2 while fetching or downloading, 1 on completion, and 0 on failure or any unlisted state. When
 * the service connects, the dialog opens and the service is given the activity's client stub
 * messenger, so later callbacks reach this object.
 */
package com.calvotor.hodoklr;

import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

public class KandIDownloaderClient implements IDownloaderClient
{
	private KandActivity activity;
	/**
	 * Proxy to the downloader service, created in onServiceConnected and null before that.
	 */
	private IDownloaderService mRemoteService;

	public KandIDownloaderClient(KandActivity act)
	{
		activity = act;
	}

	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		// Overall progress times 100 over overall total, so 250 of 1000 gives 25, which reaches
		// the dialog truncated to an int.
		float p = progress.mOverallProgress*100/progress.mOverallTotal;
		System.out.println("progress  "+p+"/100");
		activity.UpdateProgressDialog((int)p);
	}

	public void onDownloadStateChanged(int newState)
	{
		System.out.println("service onDownloadStateChanged");
		switch (newState)
		{
		case IDownloaderClient.STATE_FETCHING_URL:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader state fetching url");
			activity.obbStatus=2;
			break;
		case IDownloaderClient.STATE_CONNECTING:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader state connecting");
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader state downloading");
			activity.obbStatus=2;
			break;
		case IDownloaderClient.STATE_COMPLETED:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader state completed");
			activity.UpdateProgressDialog(100);
			activity.DismissProgressDialog();
			activity.obbStatus=1;
			break;
		// The paused cases fall through, so a network setup failure prints all four messages
		// before the shared break. Paused and connecting states leave obbStatus unchanged.
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader state pause network setup failure");
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader pause state sdcard unavailable");
		case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader pause network unavailable");
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader pause by request");
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
		case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
		case IDownloaderClient.STATE_PAUSED_ROAMING:
			break;
		// The failure cases fall through into the unlicensed case, so every failure closes the
		// dialog and resets obbStatus to 0.
		case IDownloaderClient.STATE_FAILED:
		case IDownloaderClient.STATE_FAILED_CANCELED:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader state Failed");
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader state failed fetching url");
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader state failed unlicensed");
			activity.DismissProgressDialog();
			activity.obbStatus=0;
			break;
		// Unlisted states reset obbStatus to 0 but, unlike the failure cases, leave the dialog
		// open.
		default:
			System.out.println("KandIDownloaderClient -----------------------> IDownloader default state="+newState);
			activity.obbStatus=0;
		}
	}

	public void onServiceConnected(Messenger m)
	{
		System.out.println("service connected");
		activity.StartProgressDialog("The House of the Dead: Overkill - The Lost Reels", 6, 0);
		// The dialog opens first. Then the messenger is wrapped in a proxy and told to report to
		// the activity's stub, so progress callbacks find a dialog to update.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(activity.mDownloaderClientStub.getMessenger());
	}
}
