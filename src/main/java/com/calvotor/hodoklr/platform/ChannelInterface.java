/*
 * Static lifecycle facade over ChargePlatform: onCreate initialises it for the activity with
 * property debug output and held logic events enabled, onDestroy closes it, and purchase charges
 * by index. The other hooks are empty or return fixed values.
 */
package com.calvotor.hodoklr.platform;

import android.app.Activity;

import com.calvotor.mobile.platform.ChargePlatform;

public class ChannelInterface {
	public static void onCreate(Activity activity) {
		ChargePlatform.DEBUG_SHOW_PROPERTY_INFO = true;
		ChargePlatform.init(activity);
		ChargePlatform.setHoldOnLogicEvent(true);
	}

	public static void onResume() {

	}

	public static void onPause() {

	}

	public static void onDestroy() {
		ChargePlatform.close();
	}

	/**
	 * Returns chargeByIndex's result; call it between onCreate and onDestroy.
	 */
	public static boolean purchase(int chargePoint) {
		return ChargePlatform.chargeByIndex(chargePoint);
	}

	public static boolean NeedMoreGame() {
		return false;
	}

	public static void OpenMoreGame() {
	}

	public static boolean NeedAbout() {
		return false;
	}

	public static String GetAboutStr() {
		return null;
	}

	public static boolean EntryControlSoundFlag() {
		return false;
	}

	public static boolean SoundFlag() {
		return false;
	}
}
