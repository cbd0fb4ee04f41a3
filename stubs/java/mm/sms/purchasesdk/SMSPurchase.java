// Stand-in for the China Mobile SMS purchase SDK: it sends no SMS and charges nothing. smsInit
// answers at once; an order is answered unpaid (UNPAID, no result map). Only a test may set paid:
// then an order is answered PAID with the pay code and a trade id.
package mm.sms.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class SMSPurchase {
	private static final String TAG = "SMSPurchase";
	private static final int INIT_OK = 100, PAID = 1001, UNPAID = 1002;
	/** Unpaid unless a test sets it. */
	public static boolean paid = false;
	private static SMSPurchase instance;

	public static SMSPurchase getInstance() {
		if (instance == null)
			instance = new SMSPurchase();
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		Log.d(TAG, "setAppInfo " + appId);
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener, String userData) {
		Log.d(TAG, "smsOrder " + payCode);
		HashMap<String, String> result = null;
		if (paid) {
			result = new HashMap<String, String>();
			result.put("Paycode", payCode);
			result.put("TradeID", "T" + System.currentTimeMillis());
		}
		listener.onBillingFinish(paid ? PAID : UNPAID, result);
	}

	public static String getReason(int code) {
		return code == INIT_OK ? "ready" : code == PAID ? "paid" : "not paid";
	}
}
