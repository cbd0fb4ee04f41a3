// Stand-in for the Chartboost SDK: ad orientations.
package com.chartboost.sdk.Libraries;

public enum CBOrientation {
	LANDSCAPE
}
