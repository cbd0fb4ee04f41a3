/*
 * The abstract receiver of billing outcomes. Subclasses implement the four callbacks, and
 * ResponseHandler delivers them through post, which queues each one on the Handler given to the
 * constructor. They therefore run on that handler's thread, in the order they were posted. The
 * activity argument is not kept.
 */
package com.calvotor.hodoklr;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing answers on the Handler given here (ResponseHandler posts them).
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void post(Runnable answer) {
		mHandler.post(answer);
	}
}
