// Stand-in for the China Unicom payment SDK: it charges nothing. A payment is answered unpaid
// (state 2, failed). Only a test may set paid: then it is answered state 9 (paid).
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	private static final String TAG = "UnicomUtils";
	/** Unpaid unless a test sets it. */
	public static boolean paid = false;
	private static Utils instance;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String error);
	}

	public static Utils getInstances() {
		if (instance == null)
			instance = new Utils();
		return instance;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String companyName, String tel,
			String appName, String uid, UnipayPayResultListener listener) {
		Log.d(TAG, "init " + appId);
	}

	public void setBaseInfo(Context context, boolean first, boolean second, String info) {
	}

	public void pay(Context context, String vaccode, String customCode, String props, String money, String orderId,
			UnipayPayResultListener listener) {
		Log.d(TAG, "pay " + customCode + " " + money + " " + orderId);
		listener.PayResult(customCode, paid ? 9 : 2, paid ? "" : "not paid");
	}
}
