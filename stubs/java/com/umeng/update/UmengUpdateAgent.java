// Stand-in for the Umeng update SDK: there is no update server here, so update answers the
// listener "no update" (status 1) and no dialog is ever shown.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "update: no update");
		if (listener != null)
			listener.onUpdateReturned(1, null);
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
