/*
 * Runs a local HttpServer on a free port and checks Kernel's network calls against it: GetUrlData
 * with its response code and body slots, and downloadOnSDCard with its progress calls, its output
 * file and its error report. The /data.bin handler holds its answer on a latch so a test can act
 * while a download is still pending. tearDown releases that latch before it stops the server.
 * until polls a condition while idling the main looper so that work posted there can run.
 */
package com.calvotor.hodoklr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** HTTP for the engine, and downloads to a file. */
@RunWith(RobolectricTestRunner.class)
public class HostNetTest {
	private HttpServer server;
	private String base;
	private final CountDownLatch release = new CountDownLatch(1);
	private final byte[] data = new byte[20000];
	private KandActivity activity;

	@Before
	public void setUp() throws Exception {
		EngineLog.clear();
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/page", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				answer(exchange, 200, "Hello, engine!".getBytes("UTF-8"));
			}
		});
		server.createContext("/data.bin", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				try {
					// Holds the response until release is counted down or 10 s pass; an
					// interruption just ends the wait.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				answer(exchange, 200, data);
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// Each byte is its index cast to byte, so the pattern repeats every 256 bytes and a
		// shifted or truncated file would not match.
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		activity = Robolectric.buildActivity(KandActivity.class).setup().get();
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
		// Declaring the body's length gives the client a fixed-length response.
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@After
	public void tearDown() {
		// Counting down here frees any handler still waiting on the latch, so it does not hold its
		// exchange for up to 10 s.
		release.countDown();
		server.stop(0);
	}

	/** Lets the main looper run until the condition holds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 500 rounds of about 10 ms without failing, leaving the caller's
		// assertions to report it. The final idle runs work posted just as the condition became
		// true.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void urlDataIsCutToLengthAndAnUnreachableUrlGivesCode2() throws Exception {
		Kernel ker = activity.ker;
		// With a limit of 5, the 14-character body "Hello, engine!" comes back as "Hello". Code
		// "0" means no answer yet and "1" means success.
		ker.GetUrlData(3, base + "/page", 5, 2000);
		until(() -> !ker.GetResponseCode(3).equals("0"));
		assertEquals("1", ker.GetResponseCode(3));
		assertEquals("Hello", ker.GetResponseBody(3));
		// ClearResponse resets slot 3 to code "0" and an empty body.
		ker.ClearResponse(3);
		assertEquals("0", ker.GetResponseCode(3));
		assertEquals("", ker.GetResponseBody(3));

		// Opening and closing a socket on port 0 yields a port with nothing listening, so the
		// request fails. It is reported as code "2" with the ConnectException in the body.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ker.GetUrlData(4, "http://localhost:" + closed.getLocalPort() + "/page", 5, 2000);
		until(() -> !ker.GetResponseCode(4).equals("0"));
		assertEquals("2", ker.GetResponseCode(4));
		assertTrue(ker.GetResponseBody(4), ker.GetResponseBody(4).contains("ConnectException"));
	}

	@Test
	public void downloadWritesTheFileWithProgressAndRefusesASecondOne() throws Exception {
		Kernel ker = activity.ker;
		ker.downloadOnSDCard("Loading", base + "/data.bin", "dl/data.bin", 6, data.length, 0.25f, 0.75f);
		// This is issued while the server still holds /data.bin, so the first download is in
		// flight. The second download must be refused, and other.bin never appears.
		ker.downloadOnSDCard("Loading", base + "/data.bin", "dl/other.bin", 6, data.length, 0.25f, 0.75f); // at once
		until(() -> KandActivity.progressBar.isShowing());
		release.countDown();
		// setDownloadProgress(2) is awaited as the download's last call.
		until(() -> EngineLog.received().contains("setDownloadProgress(2)"));
		// Progress starts at the given 0.25 exactly once and reaches the given 0.75, after which
		// the bar shows 75 and is closed.
		assertEquals(1, Collections.frequency(EngineLog.received(), "setDownloadProgress(0.25)"));
		assertTrue(EngineLog.received().contains("setDownloadProgress(0.75)"));
		assertEquals(75, KandActivity.progressBar.getProgress());
		assertFalse(KandActivity.progressBar.isShowing());
		File root = Environment.getExternalStorageDirectory();
		assertArrayEquals(data, Files.readAllBytes(new File(root, "dl/data.bin").toPath()));
		assertFalse(new File(root, "dl/other.bin").exists());
	}

	@Test
	public void aFailedDownloadLeavesNoFileAndPrintHttpErrorTellsIt() throws Exception {
		Kernel ker = activity.ker;
		// No context matches /missing.bin, so the server answers 404.
		ker.downloadOnSDCard("Loading", base + "/missing.bin", "dl/missing.bin", 0, 0, 0f, 1f);
		until(() -> EngineLog.received().contains("setDownloadProgress(2)"));
		String collected = null;
		for (String call : EngineLog.received()) {
			// The last collectHttpError call wins. 17 is the length of "collectHttpError(", and
			// cutting the closing parenthesis leaves the number passed to printHttpError.
			if (call.startsWith("collectHttpError(")) {
				collected = call.substring(17, call.length() - 1);
			}
		}
		assertFalse(new File(Environment.getExternalStorageDirectory(), "dl/missing.bin").exists());
		// Clearing the log first makes the first KERNEL entry the one that printHttpError writes.
		ShadowLog.clear();
		ker.printHttpError(Integer.parseInt(collected));
		assertTrue(ShadowLog.getLogsForTag("KERNEL").get(0).msg.contains("/missing.bin"));
	}
}
