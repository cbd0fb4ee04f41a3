// Stand-in for the APK expansion downloader library: bytes done out of the total.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
}
