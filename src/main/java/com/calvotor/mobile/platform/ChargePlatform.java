package com.calvotor.mobile.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Runs the charges of ChargeManager's content. The charge points come from the asset CONFIG_FILE:
 * "key=value" lines, a blank line between tables; table 0 holds the app-wide keys, table i + 1 the
 * keys of charge point i. Charged points are kept in SharedPreferences, so across starts.
 */
public class ChargePlatform {
	public static boolean DEBUG_SHOW_PROPERTY_INFO = false;
	private static final String CONFIG_FILE = "charge.txt";
	private static final Object lock = new Object();

	private static Activity activity;
	private static Chargeable content;
	private static Hashtable<String, String>[] config;
	private static SharedPreferences charged;
	private static boolean holdOn = false;
	private static boolean dialogHide = false;
	private static ProgressDialog dialog;
	private static int index;
	private static boolean success;
	private static boolean finished;
	private static int fee = 0;

	public static class PointInfo {
		public String id;
		public String type;
		public String infoStr;
		public int price;
		public String consumeCode;
		public String successStr;
		public String temp1;

		public PointInfo(int index, String id, String type, String infoStr, int price, boolean repeat, String consumeCode) {
			this.id = id;
			this.type = type;
			this.infoStr = infoStr;
			this.price = price;
			this.consumeCode = consumeCode;
		}
	}

	@SuppressWarnings("unchecked")
	public static void init(Activity a) {
		activity = a;
		charged = a.getSharedPreferences("ChargePlatform", 0);
		ArrayList<Hashtable<String, String>> tables = new ArrayList<Hashtable<String, String>>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(a.getAssets().open(CONFIG_FILE), "UTF-8"));
			Hashtable<String, String> table = null;
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq < 0) {
					table = null;
					continue;
				}
				if (table == null)
					tables.add(table = new Hashtable<String, String>());
				table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		config = tables.toArray(new Hashtable[tables.size()]);
		content = ChargeManager.getChargeContent();
		content.loadConfig(config);
	}

	public static void close() {
		content.close();
	}

	public static void setHoldOnLogicEvent(boolean hold) {
		holdOn = hold;
	}

	public static void setChargeDialogEventHide(boolean hide) {
		dialogHide = hide;
	}

	/**
	 * A point that is not repeatable and already charged is not charged again: true at once. With
	 * setHoldOnLogicEvent(true) this waits for notifyFinishCharge, so it must not run on the UI
	 * thread; without it the answer comes later and this returns false.
	 */
	public static boolean chargeByIndex(final int i) {
		if (isChargedByIndex(i) && !"true".equals(config[i + 1].get("可重复收费点")))
			return true;
		synchronized (lock) {
			index = i;
			success = false;
			finished = false;
			content.initCharge();
			if (!dialogHide)
				postActivity(new Runnable() {
					public void run() {
						dialog = ProgressDialog.show(activity, null, content.getConnectText(i));
					}
				});
			content.charge(i);
			while (holdOn && !finished) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
			return success;
		}
	}

	public static boolean isChargedByIndex(int i) {
		return charged.getBoolean("charged" + i, false);
	}

	public static void notifyChargeSuccess() {
		success = true;
		charged.edit().putBoolean("charged" + index, true).commit();
	}

	public static void notifyChargeFail() {
		success = false;
	}

	public static void notifyFinishCharge() {
		notifyDismiss();
		synchronized (lock) {
			finished = true;
			lock.notifyAll();
		}
	}

	public static void notifyDismiss() {
		postActivity(new Runnable() {
			public void run() {
				if (dialog != null)
					dialog.dismiss();
				dialog = null;
			}
		});
	}

	public static void chargeFee(int price) {
		fee += price;
	}

	public static void postActivity(Runnable r) {
		activity.runOnUiThread(r);
	}

	public static Activity getActivity() {
		return activity;
	}

	public static int getIndex() {
		return index;
	}
}
