// Stand-in for the Noah rewards SDK: never connects (no server here), so it reports nothing.
package jp.noahapps.sdk;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Declares the SDK's callback interfaces, which no method here calls; connect, setDebugMode and
 * onPause do nothing, isConnect always gives false and getNoahID null.
 */
public class Noah {
	public interface On15minutesListener {
		void on15minutes();
	}

	public interface OnBannerListener {
		void onBanner(int result);
	}

	public interface OnBannerViewListener {
		void onBannerView(int result, View view);
	}

	public interface OnCommittedListener {
		void onCommit(int result, String actionId);
	}

	public interface OnConnectedListener {
		void onConnect(int result);
	}

	public interface OnDeletedListener {
		void onDelete(int result);
	}

	public interface OnGetPointListener {
		void onGetPoint(int result, int point);
	}

	public interface OnGUIDListener {
		void onGUID(int result);
	}

	public interface OnPurchasedListener {
		void onPurchased(int result, List<String> itemList);
	}

	public interface OnReviewListener {
		void onReview(int result);
	}

	public interface OnRewardViewListener {
		void onRewardView(int result, View view);
	}

	public interface OnUsePointListener {
		void onUsedPoint(int result, int balance);
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void connect(Activity activity, String appId, String secretKey, int mode) {
	}

	public static boolean isConnect() {
		return false;
	}

	public static void onPause() {
	}

	public static String getNoahID() {
		return null;
	}
}
