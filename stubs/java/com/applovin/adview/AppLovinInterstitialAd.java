// Stand-in for the AppLovin SDK: shows no interstitial.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd {
	public static void show(Activity activity) {
		Log.d("AppLovinInterstitialAd", "show");
	}
}
