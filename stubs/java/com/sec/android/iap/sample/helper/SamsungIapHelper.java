// Stand-in for the Samsung IAP helper: answers unpaid. It finds the Samsung store app through the
// package manager but can verify no store app here, so no account check, binding or payment ever
// starts; its dialogs are real.
package com.sec.android.iap.sample.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.sec.android.iap.sample.vo.PurchaseVO;

public class SamsungIapHelper {
	public interface OnInitIapListener {
		void onSucceedInitIap();
	}

	public interface OnIapBindListener {
		void onBindIapFinished(int result);
	}

	private ProgressDialog progressDialog;

	/**
	 * Unlike the library's single shared helper, each call makes a new one, so
	 * dismissProgressDialog reaches only a dialog shown by the same helper.
	 */
	public static SamsungIapHelper getInstance(Context context, int mode) {
		return new SamsungIapHelper();
	}

	public void setOnInitIapListener(OnInitIapListener listener) {
	}

	public boolean isInstalledIapPackage(Context context) {
		try {
			context.getPackageManager().getApplicationInfo("com.sec.android.iap", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isValidIapPackage(Context context) {
		return false;
	}

	public void installIapPackage(Activity activity) {
		showIapDialog(activity, "Samsung Apps", "The Samsung in-app purchase package is not installed.", true, null);
	}

	public void showIapDialog(final Activity activity, String title, String message, final boolean finishActivity,
			final Runnable onClick) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onClick != null) {
							onClick.run();
						}
						if (finishActivity) {
							activity.finish();
						}
					}
				}).show();
	}

	public void showProgressDialog(Context context) {
		progressDialog = ProgressDialog.show(context, "", "Please wait...", true);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void startAccountActivity(Activity activity) {
	}

	/**
	 * Unlike the library, the listener is never called, so onBindIapFinished never arrives.
	 */
	public void bindIapService(OnIapBindListener listener) {
	}

	public void safeInitIap(Activity activity) {
	}

	public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId) {
	}

	public void verifyPurchaseResult(Activity activity, PurchaseVO purchaseVO) {
	}

	public void stopRunningTask() {
	}
}
