// Stand-in for the Amazon In-App Purchasing SDK: the observer that PurchasingManager answers.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {
	}

	public abstract void onGetUserIdResponse(GetUserIdResponse response);

	public abstract void onPurchaseResponse(PurchaseResponse response);
}
