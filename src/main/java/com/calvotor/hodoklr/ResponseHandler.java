/*
 * A static relay between BillingService and a single PurchaseObserver. Each static method wraps
 * its arguments in an Answer runnable, and post hands it to the observer registered at that
 * moment. Answers posted while no observer is registered are dropped, not queued.
 */
package com.calvotor.hodoklr;

/**
 * Hands each billing answer to the registered observer, on the observer's Handler.
 */
public class ResponseHandler {
	private static PurchaseObserver sObserver;

	private abstract static class Answer implements Runnable {
		/**
		 * Captured at posting time, so a later register does not redirect answers that are already
		 * queued.
		 */
		PurchaseObserver o;
	}

	/**
	 * Replaces any earlier observer; registering null stops delivery.
	 */
	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	/**
	 * Synchronized with register, so the observer cannot change between the null check and the
	 * post.
	 */
	private static synchronized void post(Answer answer) {
		if (sObserver != null) {
			answer.o = sObserver;
			sObserver.post(answer);
		}
	}

	static void billingSupported(final boolean supported, final String type) {
		post(new Answer() {
			public void run() {
				o.onBillingSupported(supported, type);
			}
		});
	}

	static void purchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode code) {
		post(new Answer() {
			public void run() {
				o.onRequestPurchaseResponse(request, code);
			}
		});
	}

	static void restoreResponse(final BillingService.RestoreTransactions request, final Consts.ResponseCode code) {
		post(new Answer() {
			public void run() {
				o.onRestoreTransactionsResponse(request, code);
			}
		});
	}

	static void purchaseStateChanged(final Consts.PurchaseState state, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload) {
		post(new Answer() {
			public void run() {
				o.onPurchaseStateChange(state, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
