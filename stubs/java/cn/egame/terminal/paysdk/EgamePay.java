// Stand-in for the China Telecom Egame payment SDK: it charges nothing. A payment is answered
// unpaid (payFailed, error -1). Only a test may set paid: then it is answered paySuccess.
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.util.Log;

public class EgamePay {
	/** Unpaid unless a test sets it. */
	public static boolean paid = false;

	public static void pay(Context context, String alias, EgamePayListener listener) {
		Log.d("EgamePay", "pay " + alias);
		if (paid)
			listener.paySuccess(alias);
		else
			listener.payFailed(alias, -1);
	}
}
