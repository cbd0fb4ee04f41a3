/*
 * Wraps analytics and update checks behind static lifecycle hooks. onCreate stores the activity
 * and sets up update checks on any network, with the dialog shown only when the listener gets
 * status 0. It also enables error reporting and starts the timed event that onDestroy ends, while
 * onResume and onPause feed session tracking. RecordEvent and RecordEventHash send events named by
 * index into EVENT_STRINGS.
 */
package com.calvotor.hodoklr.platform;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

public class SpInterface {
	
	/**
	 * false turns the SDK's debug logging off in onCreate.
	 */
	public static final boolean DEBUG_MOBCLICK  = false;
	private static Activity myActivity = null;
	private static final String[] SCORE_STRINGS = {"S","A","B","C","D","E","F"};
	private static final String[] VALUE_TYPE_STRING = {
			"1-1","1-2","1-3","1-4","1-5",
			"2-1","2-2","2-3","2-4","2-5",
			"3-1","3-2","3-3","3-4","3-5","9" };
	/**
	 * Index 0 is the timed event begun in onCreate and ended in onDestroy; other indexes come from
	 * callers, e.g. type 1 sends "open".
	 */
	private static final String[] EVENT_STRINGS = { "play_time", "open", "gk2",
			"gk3", "buy_sd", "buy_cfq", "buy_ket", "buy_zds", "buy_tj",
			"buy_jq", "stars_mln", "stars_sd", "stars_cfq", "stars_ket",
			"stars_zd", "stars_bq", "stars_jq", "hp1", "hp2", "lj1", "lj2",
			"buy_sld", "buy_axq", "buy_rzx", "buy_lzds", "buy_ztq", "buy_bzq",
			"buy_jdq", "buy_jsy", "buy_ljyc", "buy_pq", "buy_kash1",
			"buy_kash2", "buy_kash3", "buy_kash4", "buy_mlntz", "buy_sdqtz",
			"buy_cfqtz", "buy_kettz", "buy_zdtz", "buy_bqtz", "buy_jqtz",
			"buy_xgjtz", "buy_wzwqtz", "buy_all", "buy_varla", "buy_candi",
			"relive", "agent_g", "washington", "varla", "candi", "use_mln",
			"use_sdq", "use_cfq", "use_ket", "use_zdsdq", "use_bq", "use_jq",
			"use_sld", "score", "tz_time" };
	/**
	 * Rebuilt on every RecordEventHash call, so it holds exactly one pair.
	 */
	private static HashMap<String, String> recordHash;

	public static void onCreate(Activity activity) {
		myActivity = activity;

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateListener listener = new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					// Auto popup is off, so this call is the only way the dialog appears.
					UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
					break;
				default:
					break;
				}

			}
		};
		UmengUpdateAgent.setUpdateListener(listener);
		UmengUpdateAgent.update(activity);

		MobclickAgent.setDebugMode(DEBUG_MOBCLICK);// 关闭调试模式
		MobclickAgent.onError(myActivity);
		MobclickAgent.onEventBegin(myActivity, EVENT_STRINGS[0]);// 计时开始
	}

	public static void onResume() {
		MobclickAgent.onResume(myActivity);
	}

	public static void onPause() {
		MobclickAgent.onPause(myActivity);
	}

	public static void onDestroy() {
		MobclickAgent.onEventEnd(myActivity, EVENT_STRINGS[0]);// 计时结束
	}

	public static void RecordEvent(int type) {
		// A type outside 0..61 throws ArrayIndexOutOfBoundsException.
		MobclickAgent.onEvent(myActivity, EVENT_STRINGS[type]);
	}

	/**
	 * key picks the key. Below 15, value picks a grade from SCORE_STRINGS (0 gives "S", 6 gives
	 * "F"); at 15 the raw number is sent. E.g. key 2 with value 1 sends {"1-3": "A"}, and key
	 * 15 with value 120 sends {"9": "120"}.
	 */
	public static void RecordEventHash(int type, int key, int value) {
		recordHash = new HashMap<String, String>();
		// A key above 15, or a value above 6 with a key below 15, throws
		// ArrayIndexOutOfBoundsException.
		recordHash.put(VALUE_TYPE_STRING[key],
				key < 15 ? SCORE_STRINGS[value] : "" + value);
		MobclickAgent.onEvent(myActivity, EVENT_STRINGS[type], recordHash);
	}
}
