/*
 * Receives the Amazon purchasing callbacks for KandActivity and stores each outcome on the
 * activity or its kernel. A successful user-id answer sets the current user and the static
 * bAmazonReceivedUser flag. Each purchase answer writes a status code into the kernel.
 */
package com.calvotor.hodoklr;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;

/**
 * Amazon purchasing answers: a user id makes it the current user, and a purchase answer sets
 * ker.amzpurchaseover to 1 when bought, 2 otherwise.
 */
public class AmzInAppObserver extends BasePurchasingObserver {
	private final KandActivity act;

	public AmzInAppObserver(KandActivity activity) {
		super(activity);
		act = activity;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		Log.i("Amazon-IAP", "onGetUserIdResponse: " + response.getUserIdRequestStatus());
		// A failed user-id answer leaves the flag and the current user as they were.
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			act.setCurrentUser(response.getUserId());
			KandActivity.bAmazonReceivedUser = true;
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		Log.i("Amazon-IAP", "onPurchaseResponse: " + response.getPurchaseRequestStatus());
		// Any status other than SUCCESSFUL, such as a cancel or a failure, becomes 2.
		act.ker.amzpurchaseover = (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) ? 1 : 2;
	}
}
