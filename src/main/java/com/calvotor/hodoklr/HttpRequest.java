package com.calvotor.hodoklr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL for the engine off the calling thread. The answer goes to act.handler: what 1 with
 * the body (arg1 the slot, arg2 the length to keep), or what 0 with the error text.
 */
public class HttpRequest {
	public static void GetDataFromUrl(final int id, final String url, final int length, final int timeout,
			final KandActivity act) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// The timeout is taken in milliseconds, for connecting and for each read.
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					in.close();
					connection.disconnect();
					act.handler.obtainMessage(1, id, length, body.toString("UTF-8")).sendToTarget();
				} catch (Exception e) {
					act.handler.obtainMessage(0, id, length, e.toString()).sendToTarget();
				}
			}
		}.start();
	}
}
