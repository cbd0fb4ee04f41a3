// Stand-in for the Vungle SDK: what ad playback reports to.
package com.vungle.publisher;

public interface EventListener {
	void onAdStart();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onAdEnd();

	void onAdUnavailable(String reason);

	void onCachedAdAvailable();
}
