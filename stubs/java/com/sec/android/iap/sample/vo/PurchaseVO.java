// Stand-in for the Samsung IAP helper: a payment's result as the store sends it (JSON).
package com.sec.android.iap.sample.vo;

public class PurchaseVO {
	public PurchaseVO(String jsonResultObject) {
	}
}
