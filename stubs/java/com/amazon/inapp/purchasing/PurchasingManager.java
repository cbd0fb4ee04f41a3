// Stand-in for the Amazon In-App Purchasing SDK: there is no Amazon store here, so every request
// is answered FAILED (no user, unpaid), later on the main thread, to the registered observer.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static int lastRequestId;

	public static void registerObserver(BasePurchasingObserver o) {
		observer = o;
	}

	public static String initiateGetUserIdRequest() {
		return answer(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
			}
		});
	}

	public static String initiatePurchaseRequest(String sku) {
		return answer(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED));
			}
		});
	}

	private static String answer(Runnable r) {
		if (observer != null) {
			new Handler(Looper.getMainLooper()).post(r);
		}
		return String.valueOf(++lastRequestId);
	}
}
