package com.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvotor.hodoklr.EngineLog;
import com.game.base.GameMResource;
import com.game.server.CommunityServer;
import com.game.utils.GameConfigs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Shared steps of the community tests. */
public class GameTestSupport {
	/** An empty community server and no page marked closable, before each test. */
	public static void freshCommunity() throws Exception {
		EngineLog.clear();
		CommunityServer.stop();
		CommunityServer.start();
		GameConfigs.close = false;
	}

	public static int id(View v, String name) {
		return GameMResource.getIdByName(v.getContext(), "id", name);
	}

	public static String text(View v, String name) {
		return ((TextView) v.findViewById(id(v, name))).getText().toString();
	}

	/** Runs main-thread work until ok holds, while the network threads answer. */
	public static void waitFor(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ok.getAsBoolean());
	}

	/** A request straight to the server stand-in, as another device would make it. */
	public static JsonObject call(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8091" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Draws the activity's window into a PNG file, to look at. */
	static void png(Activity a, String file) throws IOException {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
