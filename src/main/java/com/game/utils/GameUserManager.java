/*
 * Stores the user as Gson JSON under one key of a private preferences file, with a separate flag
 * for a changed nickname. Every read parses the JSON again, so each returned GameUser is a new
 * object.
 */
package com.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.bean.GameUser;
import com.google.gson.Gson;

/**
 * The logged-in user (with its session id), kept as JSON in SharedPreferences.
 */
public class GameUserManager {
	private static final String PREFS = "game_user";
	private static final String KEY_USER = "user";
	private static final String KEY_NICKNAME_UPDATED = "nickname_updated";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static GameUser getUserinfo(Context context) {
		String json = prefs(context).getString(KEY_USER, null);
		return json == null ? null : new Gson().fromJson(json, GameUser.class);
	}

	public static void saveUserInfo(Context context, GameUser user) {
		// commit writes synchronously, so a read right after this sees the new user.
		prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).commit();
	}

	public static void updateNickname(Context context, String nickname) {
		GameUser user = getUserinfo(context);
		// Requires a stored user, because getUserinfo returns null when there is none.
		user.setNickname(nickname);
		saveUserInfo(context, user);
	}

	/** True until a user has been stored on this device. */
	public static boolean isFirstLogin(Context context) {
		// Tests only whether the key exists, not whether its JSON parses.
		return !prefs(context).contains(KEY_USER);
	}

	public static boolean isUpdateNickname(Context context) {
		return prefs(context).getBoolean(KEY_NICKNAME_UPDATED, false);
	}

	public static void saveUpdateNickname(Context context, boolean updated) {
		prefs(context).edit().putBoolean(KEY_NICKNAME_UPDATED, updated).commit();
	}
}
