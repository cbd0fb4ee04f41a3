// Stand-in for the PlayHaven SDK: reports a purchase's outcome; it is only logged.
package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

import com.playhaven.android.data.Purchase;

public class PurchaseTrackingRequest {
	private final Purchase purchase;

	public PurchaseTrackingRequest(Purchase purchase) {
		this.purchase = purchase;
	}

	public void send(Context context) {
		Log.d("PlayHaven", "purchase " + purchase.getSKU() + " " + purchase.getResult());
	}
}
