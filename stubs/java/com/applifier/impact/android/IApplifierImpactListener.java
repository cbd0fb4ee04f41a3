// Stand-in for the Applifier Impact SDK: the listener that the game activity implements.
package com.applifier.impact.android;

public interface IApplifierImpactListener {
	void onCampaignsFetchFailed();

	void onCampaignsAvailable();

	void onImpactClose();

	void onImpactOpen();

	void onVideoStarted();

	void onVideoCompleted(String rewardItemKey, boolean skipped);
}
