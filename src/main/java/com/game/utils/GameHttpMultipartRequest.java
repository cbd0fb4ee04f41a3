/*
 * Builds the multipart body by hand on a new thread. It writes one part per string pair, then the
 * file part streamed in 8 KB chunks, then the closing boundary. The response is read only after
 * the output stream is closed.
 */
package com.game.utils;

import android.os.Handler;

import com.game.net.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A multipart/form-data POST of string parts and one file (part "image"), on its own thread. The
 * handler gets 1014 with the body as a String on status 200, else 1015.
 */
public class GameHttpMultipartRequest {
	private static final String BOUNDARY = "----GameFormBoundary7MA4YWxkTrZu0gW";

	public static void uploadFile(final String url, final List<String[]> stringParams, final String filePath, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					OutputStream out = conn.getOutputStream();
					for (String[] param : stringParams) {
						// Each array holds a name at index 0 and a value at index 1, written as
						// UTF-8 text.
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"\r\n\r\n" + param[1] + "\r\n").getBytes("UTF-8"));
					}
					File file = new File(filePath);
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;)
						out.write(buf, 0, n);
					in.close();
					// The leading CRLF ends the raw file bytes before the final boundary, and the
					// trailing "--" closes the body.
					out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					out.close();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						handler.obtainMessage(1014, new String(HttpHandler.readAll(conn.getInputStream()), "UTF-8")).sendToTarget();
						// Returning here keeps the 1015 below from also being sent. A non-200
						// status or an IOException reaches that line instead.
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1015);
			}
		}).start();
	}
}
