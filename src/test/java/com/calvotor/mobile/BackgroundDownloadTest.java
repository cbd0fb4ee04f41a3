/*
 * Serves DATA from a local HttpServer and drives BackgroundDownload's single and array downloads,
 * answering their confirm dialogs. It checks the files, toasts, notification and Range headers
 * that result. The handler writes half the body, then blocks on gate, so a test can hold a
 * download mid-stream and check its state while it runs. A test that leaves gate alone gets a
 * zero-count latch that never blocks. Dialogs, toasts and completions come through the main
 * looper, so the helpers sleep and idle in turn.
 */
package com.calvotor.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.calvotor.hodoklr.EngineLog;
import com.calvotor.hodoklr.R;
import com.calvotor.hodoklr.wxapi.WXEntryActivity;
import com.calvotor.mobile.BackgroundDownload.BackgroundDownload;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Background downloads asked for by the engine. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {
	/**
	 * 5000 bytes; byte i holds i modulo 256 as a signed byte, so any offset error shows in the
	 * comparison.
	 */
	private static final byte[] DATA = new byte[5000];
	static {
		for (int i = 0; i < DATA.length; i++)
			DATA[i] = (byte) i;
	}
	/**
	 * Handler threads add to the list while the test thread reads it, hence the synchronized list.
	 */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * A test replaces the latch while handler threads read it, so it is volatile.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(0);
	private HttpServer server;
	private String base;
	private WXEntryActivity activity;

	@Before
	public void setUp() throws Exception {
		EngineLog.clear();
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// /pack always sends the whole body with 200, so a stale .tmp must be overwritten
			// rather than resumed.
			String range = path.equals("/pack") ? null : ex.getRequestHeaders().getFirst("Range"); // /pack ignores ranges
			ranges.add(path + " " + range);
			// Only the digits are kept, so "bytes=1000-" gives 1000; the parse fits open-ended
			// ranges only.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// For /b the length is 0, which HttpServer sends as a chunked body of unknown length.
			ex.sendResponseHeaders(range == null ? 200 : 206, path.equals("/b") ? 0 : DATA.length - from); // /b sends no length
			OutputStream out = ex.getResponseBody();
			// With from = 0, half is 2500; with from = 1000, half is 3000 and bytes 1000..2999 go
			// before the gate.
			int half = (from + DATA.length) / 2;
			out.write(DATA, from, half - from);
			out.flush();
			try {
				// Holds the rest of the body until the test counts the gate down.
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			out.write(DATA, half, DATA.length - half);
			out.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// Downloads check for mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get(); // hands BackgroundDownload the activity
	}

	@After
	public void tearDown() {
		// Releases any handler still blocked, so that stop(0) does not wait on it.
		gate.countDown(); // a handler still held up would keep stop waiting
		server.stop(0);
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a download's question (not the start's Play services notice) and answers it. */
	private static AlertDialog answer(int button) throws InterruptedException {
		// Polls about 2 s and picks only a showing dialog whose message begins with the download
		// question prefix, skipping other start-up dialogs.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(10);
			idle();
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing() && Shadows.shadowOf((AlertDialog) dialog).getMessage().toString().startsWith("请问")) {
					((AlertDialog) dialog).getButton(button).performClick();
					idle();
					return (AlertDialog) dialog;
				}
		}
		throw new AssertionError("no question");
	}

	/**
	 * Waits up to 5 s for the file, then 50 ms more and an idle so that messages posted on
	 * completion run.
	 */
	private static void waitFor(File file) throws InterruptedException {
		for (int i = 0; i < 500 && !file.exists(); i++)
			Thread.sleep(10);
		Thread.sleep(50);
		idle();
	}

	@Test
	public void downloadSingle() throws Exception {
		File file = new File(activity.getFilesDir(), "one/pack.bin");
		file.getParentFile().mkdirs();
		// Three stale bytes; the file must still equal DATA because /pack ignores the resume
		// request.
		Files.write(new File(file.getPath() + ".tmp").toPath(), new byte[] { 9, 9, 9 }); // a part that /pack sends again
		gate = new CountDownLatch(1);
		// false means the file is missing and a download is offered.
		assertFalse(BackgroundDownload.checkDownloadSingle(base + "/pack", file.getPath(), "Pack", "Downloading Pack", "5KB"));
		AlertDialog ask = answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请问您是否要下载Pack（5KB，可断点续传）", Shadows.shadowOf(ask).getMessage().toString());
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		List<Notification> shown = Collections.emptyList();
		for (int i = 0; i < 300 && shown.isEmpty(); i++) {
			Thread.sleep(10);
			shown = Shadows.shadowOf(manager).getAllNotifications();
		}
		assertEquals(R.layout.download_lib, shown.get(0).contentView.getLayoutId());
		// Still true while the gate holds the second half back.
		assertTrue(BackgroundDownload.isDownloading());
		gate.countDown();
		waitFor(file);
		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
		assertTrue(ShadowToast.showedToast("Downloading Pack"));
		assertTrue(ShadowToast.showedToast("Pack下载完毕"));

		// With the file in place the call returns true without asking.
		assertTrue(BackgroundDownload.checkDownloadSingle(base + "/pack", file.getPath(), "Pack", "Downloading Pack", "5KB"));
		assertTrue(ShadowToast.showedToast("Pack下载已完成"));
	}

	@Test
	public void downloadArrayResumesAndCanBeDeclined() throws Exception {
		// first has a 1000-byte .tmp, so its request must carry "bytes=1000-".
		File first = new File(activity.getFilesDir(), "two/a.bin"), second = new File(activity.getFilesDir(), "two/b.bin");
		first.getParentFile().mkdirs();
		FileOutputStream part = new FileOutputStream(first.getPath() + ".tmp");
		part.write(DATA, 0, 1000);
		part.close();
		String[] urls = { base + "/a", base + "/b" }, paths = { first.getPath(), second.getPath() };
		gate = new CountDownLatch(1);
		assertFalse(BackgroundDownload.checkDownloadArroy(urls, paths, "Maps", "Downloading maps", "10KB"));
		// The array asks twice here, and both questions are accepted.
		answer(DialogInterface.BUTTON_POSITIVE);
		answer(DialogInterface.BUTTON_POSITIVE);
		int asked = ShadowDialog.getShownDialogs().size();
		// A call made while downloading returns false and adds no dialog, which the count checks
		// after 100 ms.
		assertFalse(BackgroundDownload.checkDownloadArroy(urls, paths, "Maps", "Downloading maps", "10KB")); // still downloading
		Thread.sleep(100);
		idle();
		assertEquals(asked, ShadowDialog.getShownDialogs().size());
		gate.countDown();
		waitFor(first);
		waitFor(second);
		assertTrue(ranges.contains("/a bytes=1000-"));
		assertArrayEquals(DATA, Files.readAllBytes(first.toPath()));
		assertArrayEquals(DATA, Files.readAllBytes(second.toPath()));
		// Every listed file exists, so the call returns true at once.
		assertTrue(BackgroundDownload.checkDownloadArroy(new String[] { base + "/a" }, new String[] { first.getPath() },
				"Maps", "Downloading maps", "10KB"));
		File third = new File(activity.getFilesDir(), "two/d.bin"); // after one in place, the next is still fetched
		// first is present but third is missing, so the call returns false and asks again.
		assertFalse(BackgroundDownload.checkDownloadArroy(new String[] { base + "/a", base + "/d" },
				new String[] { first.getPath(), third.getPath() }, "Maps", "Downloading maps", "10KB"));
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(third);
		assertArrayEquals(DATA, Files.readAllBytes(third.toPath()));

		File declined = new File(activity.getFilesDir(), "two/c.bin");
		BackgroundDownload.checkDownloadSingle(base + "/c", declined.getPath(), "C", "Downloading C", "5KB");
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Declining must leave nothing downloading, and no request for /c may reach the server.
		for (int i = 0; i < 100 && BackgroundDownload.isDownloading(); i++)
			Thread.sleep(10);
		assertFalse(BackgroundDownload.isDownloading());
		assertFalse(ranges.toString().contains("/c"));
	}
}
