/*
 * Uploads scores to a leaderboard and opens its page, relying on the activity stored by onCreate
 * in a static field. uploadScore saves the latest type and score, then on the UI thread uploads
 * for a logged-in user or otherwise starts login. mHandler turns result codes into toasts and,
 * after a login success, repeats the upload with the saved values.
 */
package com.calvotor.hodoklr.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.game.GameMainPage;
import com.game.bean.GameUser;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameIntegralUtils;
import com.game.utils.GameUserManager;

public class RankingInterface {
	private static Activity myActivity = null;

	public static final int SCORE_TYPE_INTEGRAL = 0;
	public static final int SCORE_TYPE_WAVE = 1;

	private static int lastType = 0;
	private static int lastScore = 0;

	public static void onCreate(Activity activity) {
		myActivity = activity;
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onDestroy() {
	}

	/**
	 * With a logged-in user, only SCORE_TYPE_WAVE uploads; SCORE_TYPE_INTEGRAL and other types do
	 * nothing.
	 */
	public static void uploadScore(final int type, final int score) {
		lastScore = score;
		lastType = type;
		myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameUser userinfo = GameUserManager.getUserinfo(myActivity);
				if (userinfo != null) {
					switch (type) {
					case SCORE_TYPE_WAVE:
						GameIntegralUtils.UploadWave(myActivity, score,
								mHandler);
						break;
					default:
						break;
					}
				} else {
					GameAuxiliaryUtils.login(myActivity, mHandler);
				}
			}
		});
	}

	private static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1023: // 上传成功
				GameAuxiliaryUtils.toast(myActivity, "排行榜上传成功");
				break;
			case 1024: // 上传失败
				GameAuxiliaryUtils.toast(myActivity, "排行榜上传失败");
				break;
			// lastType and lastScore hold the latest call, so a login that finishes after a newer
			// upload call resends the newer score.
			case 0: // 登录成功，重新上传
				uploadScore(lastType, lastScore);
				break;
			case 1: // 登录失败
				GameAuxiliaryUtils.toast(myActivity, "登录失败");
				break;
			default:
				break;
			}
		};
	};

	public static boolean isRankingEnable() {
		return true;
	}

	public static void showRanking() {
		myActivity.startActivity(new Intent(myActivity, GameMainPage.class));
	}
}
