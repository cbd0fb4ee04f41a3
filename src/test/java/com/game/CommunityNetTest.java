/*
 * Exercises three network paths of the game client against a local CommunityServer started before
 * each test: the POST listener of NetHttpHandler, the multipart upload of GameHttpMultipartRequest
 * and the wave upload of GameIntegralUtils. Listener callbacks and Handler messages both land in
 * the shared got list. Each test waits with waitFor until the expected number of entries has
 * arrived, then asserts on them, so entries from one step must be counted or cleared before the
 * next step's wait.
 */
package com.game;

import static com.game.GameTestSupport.call;
import static com.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.game.bean.GameUser;
import com.game.net.NetHttpHandler;
import com.game.server.CommunityServer;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GameIntegralUtils;
import com.game.utils.GameUserManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the requests: status and body of NetHttpHandler, the multipart upload, the wave upload. */
@RunWith(RobolectricTestRunner.class)
public class CommunityNetTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Holds mixed types: listener results are Strings, while Handler messages are either a boxed
	 * Integer or a String, depending on whether they carry an object.
	 */
	private final List<Object> got = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A message without obj is stored as the Integer what, so later asserts compare
			// against 1015 or 0, not a string; a message with obj becomes "what obj", such as
			// "1014 {...}".
			got.add(msg.obj == null ? msg.what : msg.what + " " + msg.obj);
		}
	};

	@Before
	public void setUp() throws Exception {
		CommunityServer.start();
	}

	private void post(String url) throws InterruptedException {
		NetHttpHandler http = new NetHttpHandler(activity);
		http.addPostParameter("sid", "x");
		// Records "code|line|body length|on main looper", so one regex can check the status, the
		// reason line, that a body arrived and the thread the callback ran on.
		http.setHttpHandlerListener((code, line, body) -> got.add(code + "|" + line + "|" + body.length + "|" + (Looper.myLooper() == Looper.getMainLooper())));
		http.setRequest(url, NetHttpHandler.HttpRequestType.POST);
		http.execute();
		// Returns as soon as got has any entry, so callers clear got before a second post or the
		// wait would pass at once.
		waitFor(() -> !got.isEmpty());
	}

	@Test
	public void aStatusOtherThan200AndNoServerReachTheListenerOnTheMainThreadWithABody() throws Exception {
		post("http://server.example:8091/img/none.png");
		// A missing image must still reach the listener with 404 and a body of at least one byte,
		// as the [1-9][0-9]* part of the regex requires.
		assertTrue(got.get(0).toString(), got.get(0).toString().matches("404\\|404 Not Found\\|[1-9][0-9]*\\|true"));
		got.clear();
		// With the server stopped the connection fails; the finally restarts it even if post
		// throws, so the server is up again before the assertion runs.
		CommunityServer.stop();
		try {
			post("http://server.example:8091/post/list");
		} finally {
			CommunityServer.start();
		}
		// With no server the listener is still called on the main thread, with code -1, a line
		// containing "Connect" and an empty body.
		assertTrue(got.get(0).toString(), got.get(0).toString().matches("-1\\|.*Connect.*\\|0\\|true"));
	}

	@Test
	public void theMultipartUploadCarriesTheStringPartsAndTheFileUnchanged() throws Exception {
		JsonObject me = call("/account/login", "gid=1001&imei=multipart&mac=m&device=d");
		byte[] image = new byte[3000];
		// Each fifth byte is offset by '\r' and every other byte by '\n' on top of i*7, for
		// example 13 at i=0 and 17 at i=1, so the file is full of line-break values that a
		// text-mode multipart body would alter.
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 7 + (i % 5 == 0 ? '\r' : '\n'));
		File file = File.createTempFile("img", ".png");
		Files.write(file.toPath(), image);
		// The content mixes Chinese text with "&", so the server must receive it unchanged by form
		// encoding.
		List<String[]> parts = Arrays.asList(new String[] { "sid", me.get("sid").getAsString() }, new String[] { "type", "mixed" },
				new String[] { "content", "截图炫贴 & more" }, new String[] { "gid", "1001" });
		GameHttpMultipartRequest.uploadFile("http://server.example:8091/post/send", parts, file.getPath(), handler);
		waitFor(() -> !got.isEmpty());
		// The test expects a successful upload to report what 1014 with the server's JSON body as
		// obj.
		assertEquals("1014 {\"result\":\"SUCCESS\"}", got.get(0));

		// Page 1 with pageSize 1 holds only the newest post, which is the one just sent.
		JsonObject post = call("/post/list", "sid=" + me.get("sid").getAsString() + "&pageNum=1&pageSize=1").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("截图炫贴 & more", post.get("content").getAsString());
		// Downloading the stored image and comparing it byte for byte proves the file part crossed
		// the multipart body unchanged.
		try (InputStream in = new URL(post.get("img").getAsString()).openStream()) {
			assertArrayEquals(image, in.readAllBytes());
		}

		// For a path that does not exist the test expects code 1015 with no object, stored as a
		// bare Integer.
		GameHttpMultipartRequest.uploadFile("http://server.example:8091/post/send", parts, file.getPath() + ".gone", handler);
		waitFor(() -> got.size() == 2);
		assertEquals(1015, got.get(1));
	}

	@Test
	public void aWaveUploadOnAnExpiredSessionLogsInAndThenIsTaken() throws Exception {
		// Stores a user whose sid the server does not know, so the first upload runs on an expired
		// session.
		GameUserManager.saveUserInfo(activity, new Gson().fromJson("{\"sid\":\"expired\",\"uid\":\"u0\"}", GameUser.class));
		GameIntegralUtils.UploadWave(activity, 37, handler);
		waitFor(() -> !got.isEmpty());
		// The first upload reports 0 after logging in again; the stored user read next already
		// carries the new sid.
		assertEquals(0, got.get(0));
		GameUser user = GameUserManager.getUserinfo(activity);
		GameIntegralUtils.UploadWave(activity, 37, handler);
		waitFor(() -> got.size() == 2);
		// With the refreshed session the same call now reports 1023.
		assertEquals(1023, got.get(1));
		// The server keeps the uploaded value 37 as the wave field of the integral info for type
		// 1.
		assertEquals(37, call("/integral/list", "sid=" + user.getSid() + "&type=1").getAsJsonObject("info").get("wave").getAsInt());
	}
}
