// Stand-in for the Vungle SDK: how an ad is to be played; no ad plays here.
package com.vungle.publisher;

public class AdConfig {
	public void setIncentivized(boolean incentivized) {
	}
}
