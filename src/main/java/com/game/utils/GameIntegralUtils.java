/*
 * Posts a score to the integral upload endpoint with the stored session id and the game id, then
 * maps the JSON answer to a Handler message. When the server reports the session as "INVALID", it
 * falls back to GameAuxiliaryUtils.login instead.
 */
package com.game.utils;

import java.net.HttpURLConnection;

import android.app.Activity;
import android.os.Handler;

import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.game.net.HttpHandler.HttpHandlerListener;
import com.game.net.HttpHandler.HttpRequestType;
import com.game.net.NetHttpHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GameIntegralUtils {
	private static final int TYPE_WAVE = 1;

	/**
	 * Uploads the stored user's survival wave score: 1023 to the handler when it is taken, 1024
	 * when not; an expired session logs in again (the handler's 0 then retries).
	 */
	public static void UploadWave(final Activity activity, int score, final Handler handler) {
		// A stored user is required: before the first successful login, getUserinfo returns null
		// and the getSid call below fails.
		GameUser user = GameUserManager.getUserinfo(activity);
		// Only the game id is filled here when unset, not the other device fields that login
		// collects.
		if (GameConfigs.gameId == null)
			GameConfigs.gameId = GameAuxiliaryUtils.getGameID(activity);
		NetHttpHandler http = new NetHttpHandler(activity);
		http.addPostParameter("sid", user.getSid());
		http.addPostParameter("gid", GameConfigs.gameId);
		http.addPostParameter("type", TYPE_WAVE + "");
		http.addPostParameter("score", score + "");
		http.setHttpHandlerListener(new HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
				GamePostResult answer = null;
				try {
					if (responseCode == HttpURLConnection.HTTP_OK)
						answer = new Gson().fromJson(new String(result), GamePostResult.class);
				} catch (JsonParseException e) {
					// not JSON: not taken
				}
				// With no answer (a bad status or an unparsable body) this is null, which leads to
				// message 1024.
				String taken = answer == null ? null : answer.getResult();
				// The same handler goes to login, so it then receives login's 0 or 1 instead of
				// 1023 or 1024.
				if ("INVALID".equals(taken))
					GameAuxiliaryUtils.login(activity, handler);
				else
					handler.sendEmptyMessage("SUCCESS".equals(taken) ? 1023 : 1024);
			}
		});
		http.setRequest("http://server.example:8091/integral/upload", HttpRequestType.POST);
		http.execute();
	}
}
