/*
 * Stand-in for the store's in-app billing service (version 2 of its API), which the store app
 * provides on a device. It is not the store and charges nothing: it answers as for a user who has
 * not paid. Billing is supported (RESPONSE_CODE 0); a purchase request is answered "user cancelled"
 * (1), or "item unavailable" (4) for the store's reserved test id android.test.item_unavailable. Only a test may set paid; then a purchase request is answered OK (0) with the item in the
 * PURCHASED state (PURCHASE_STATE 0).
 */
package com.android.vending.billing;

import android.os.Bundle;

public class MarketBillingService {
	/** Unpaid unless a test sets it. */
	public static boolean paid = false;
	private static long sRequestId = 0;

	public static synchronized Bundle sendBillingRequest(Bundle request) {
		boolean purchase = "REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"));
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", purchase && !paid
				? ("android.test.item_unavailable".equals(request.getString("ITEM_ID")) ? 4 : 1) : 0);
		response.putLong("REQUEST_ID", ++sRequestId);
		if (purchase && paid) {
			response.putInt("PURCHASE_STATE", 0);
			response.putLong("PURCHASE_TIME", System.currentTimeMillis());
		}
		return response;
	}
}
