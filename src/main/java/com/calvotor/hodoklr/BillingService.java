/*
 * A synchronous client. Each public call builds a request through send (API version 2, package
 * name, item type, id and payload), records the answer's request id, and maps RESPONSE_CODE onto
 * Consts.ResponseCode by ordinal. The outcome is then posted through ResponseHandler to the
 * registered PurchaseObserver, so it arrives later on that observer's handler. setContext must
 * come before any request, because send reads the package name from the context.
 */
package com.calvotor.hodoklr;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.MarketBillingService;

/**
 * Client of the store's in-app billing service. Each request is sent at once; its answers go
 * through ResponseHandler to the registered PurchaseObserver.
 */
public class BillingService {
	public static class RequestPurchase {
	}

	public static class RestoreTransactions {
	}

	private Context mContext;
	/**
	 * -1 until the first answer, and again whenever an answer carries no REQUEST_ID.
	 */
	public long lastRequestId = -1;

	public void setContext(Context context) {
		mContext = context;
	}

	private Bundle send(String method, String itemType, String itemId, String developerPayload) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 2);
		request.putString("PACKAGE_NAME", mContext.getPackageName());
		request.putString("ITEM_TYPE", itemType);
		request.putString("ITEM_ID", itemId);
		request.putString("DEVELOPER_PAYLOAD", developerPayload);
		Bundle response = MarketBillingService.sendBillingRequest(request);
		lastRequestId = response.getLong("REQUEST_ID", -1);
		return response;
	}

	private static Consts.ResponseCode code(Bundle response) {
		// Lookup by ordinal: 0 is RESULT_OK and 6 is RESULT_ERROR; a number outside 0..6 throws
		// ArrayIndexOutOfBoundsException.
		return Consts.ResponseCode.values()[response.getInt("RESPONSE_CODE")];
	}

	public boolean checkBillingSupported() {
		return checkBillingSupported(null);
	}

	public boolean checkBillingSupported(String itemType) {
		boolean supported = code(send("CHECK_BILLING_SUPPORTED", itemType, null, null)) == Consts.ResponseCode.RESULT_OK;
		ResponseHandler.billingSupported(supported, itemType);
		return supported;
	}

	public boolean requestPurchase(String itemId, String itemType, String developerPayload) {
		Bundle response = send("REQUEST_PURCHASE", itemType, itemId, developerPayload);
		// This answer is posted before the state change below, and both go to the same handler, so
		// the observer sees them in that order.
		ResponseHandler.purchaseResponse(new RequestPurchase(), code(response));
		if (response.containsKey("PURCHASE_STATE")) {
			// The state is also mapped by ordinal (0 is PURCHASED); the quantity is always 1.
			ResponseHandler.purchaseStateChanged(Consts.PurchaseState.values()[response.getInt("PURCHASE_STATE")],
					itemId, 1, response.getLong("PURCHASE_TIME"), developerPayload);
		}
		// Returns true whatever the code; the outcome reaches the observer only through the posted
		// answers.
		return true;
	}

	public void restoreTransactions() {
		ResponseHandler.restoreResponse(new RestoreTransactions(), code(send("RESTORE_TRANSACTIONS", null, null, null)));
	}
}
