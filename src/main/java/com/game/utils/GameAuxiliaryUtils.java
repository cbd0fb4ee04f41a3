/*
 * Static Android helpers for the game: reading device identifiers and manifest meta-data, checking
 * connectivity, showing toasts and a network-settings dialog, converting dp to pixels, queuing
 * downloads, and logging in. The login method ties them together. On its first run it fills the
 * shared GameConfigs fields from getIMEI, getMac, Build and the manifest, then posts them to the
 * login endpoint through NetHttpHandler. A successful answer is saved with GameUserManager before
 * the caller's Handler hears the outcome, so later calls such as score uploads can read the
 * session id.
 */
package com.game.utils;

import java.net.HttpURLConnection;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.game.bean.GameUser;
import com.game.net.HttpHandler.HttpHandlerListener;
import com.game.net.HttpHandler.HttpRequestType;
import com.game.net.NetHttpHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GameAuxiliaryUtils {

	/**
	 * Returns an empty string instead of null, both when the device reports no id and when reading
	 * it throws SecurityException.
	 */
	public static String getIMEI(TelephonyManager tm) {
		try {
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Returns an empty string when there is no connection info or that info has no MAC address.
	 */
	public static String getMac(WifiManager wifi) {
		WifiInfo info = wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public static String getGameID(Context context) {
		return metaData(context, "GAME_ID");
	}

	public static String getChannelID(Context context) {
		return metaData(context, "GAME_CHANNEL");
	}

	/**
	 * Turns a manifest meta-data entry into text with String.valueOf, so a numeric value comes
	 * back in decimal form. An unknown package name yields an empty string.
	 */
	private static String metaData(Context context, String name) {
		try {
			return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Shows the toast on the main thread, whatever thread calls. */
	public static void toast(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static boolean checkNetState(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Says that there is no network and offers the system's network settings. */
	public static void showNetSetting(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络未连接").setMessage("请检查网络设置")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. At density 1.5, 3 dp is 4.5 +
	 * 0.5 = 5 px, and 10 dp is 15.5, truncated to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void download(Context context, String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}

	/**
	 * Logs this device in at the server. The user it answers (with its session id) is stored
	 * before 0 is sent to the handler; 1 is sent when the login fails.
	 */
	public static void login(final Context context, final Handler handler) {
		// Device data is gathered only while gameId is null, so gameId also marks GameConfigs as
		// filled and must be set together with the rest.
		if (GameConfigs.gameId == null) {
			GameConfigs.imei = getIMEI((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			GameConfigs.device = Build.MODEL;
			GameConfigs.sysVersion = Build.VERSION.RELEASE;
			GameConfigs.mac = getMac((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
			GameConfigs.gameId = getGameID(context);
			GameConfigs.channelId = getChannelID(context);
		}
		NetHttpHandler http = new NetHttpHandler(context);
		http.addPostParameter("gid", GameConfigs.gameId);
		http.addPostParameter("channelId", GameConfigs.channelId);
		http.addPostParameter("imei", GameConfigs.imei);
		http.addPostParameter("mac", GameConfigs.mac);
		http.addPostParameter("device", GameConfigs.device);
		http.addPostParameter("sysVersion", GameConfigs.sysVersion);
		http.setHttpHandlerListener(new HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
				GameUser user = null;
				// Any status other than 200 leaves user null, and so does a body Gson cannot
				// parse. Both cases end in message 1.
				try {
					if (responseCode == HttpURLConnection.HTTP_OK)
						user = new Gson().fromJson(new String(result), GameUser.class);
				} catch (JsonParseException e) {
					// not JSON: the login failed
				}
				// A parsed answer still counts as a failure unless result is exactly "SUCCESS" and
				// a non-empty session id came back.
				if (user != null && "SUCCESS".equals(user.getResult()) && !TextUtils.isEmpty(user.getSid())) {
					// The user is saved before message 0 is sent, so the handler can read it from
					// GameUserManager right away.
					GameUserManager.saveUserInfo(context, user);
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		});
		http.setRequest("http://server.example:8091/account/login", HttpRequestType.POST);
		http.execute();
	}
}
