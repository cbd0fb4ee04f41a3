// Stand-in for the Amazon In-App Purchasing SDK: the answer to a purchase request.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final PurchaseRequestStatus status;

	PurchaseResponse(PurchaseRequestStatus status) {
		this.status = status;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}
}
