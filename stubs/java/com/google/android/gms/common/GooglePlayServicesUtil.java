// Stand-in for Google Play services: this device has no Play services, so the check answers
// SERVICE_MISSING (a test may set another answer in status).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
	public static int status = ConnectionResult.SERVICE_MISSING;

	public static int isGooglePlayServicesAvailable(Context context) {
		return status;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setTitle("Google Play services")
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
