/*
 * addPostParameter builds a form-encoded body; execute then starts a new thread that opens the
 * connection, writes that body, reads the reply and posts the result to the main looper.
 * Parameters, url and listener should be set before execute, since the thread reads mParams after
 * it starts and mListener only when the posted callback runs. Each execute sends the whole of
 * mParams again, so a second call repeats earlier parameters.
 */
package com.game.net;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One POST request, run once on its own thread. The listener is called on the main thread with the
 * HTTP status (-1 when the server cannot be reached), the status line and the body (never null).
 */
public class HttpHandler {
	public enum CacheType {
		NOCACHE
	}

	public enum HttpRequestType {
		POST
	}

	public interface HttpHandlerListener {
		void onResponse(int responseCode, String responseStatusLine, byte[] result);
	}

	private final Handler mMainHandler;
	private final StringBuilder mParams = new StringBuilder();
	private HttpHandlerListener mListener;
	private String mUrl;

	/**
	 * Binding the Handler to the main looper makes the callback run on the UI thread whichever
	 * thread calls execute.
	 */
	public HttpHandler(Context context) {
		mMainHandler = new Handler(context.getMainLooper());
	}

	public void addPostParameter(String key, String value) {
		try {
			// Example: adding (a, 1) then (b, x y) gives a=1&b=x+y, since URLEncoder turns a space
			// into +; a null value is sent as an empty string.
			mParams.append(mParams.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this only satisfies the checked exception.
			throw new IllegalStateException(e);
		}
	}

	/** Nothing is cached: NOCACHE is the only type. */
	public void setCache(CacheType cacheType) {
	}

	public void setHttpHandlerListener(HttpHandlerListener listener) {
		mListener = listener;
	}

	/** POST is the only type. */
	public void setRequest(String url, HttpRequestType type) {
		mUrl = url;
	}

	/** A url given here replaces the one from setRequest. */
	public void execute(String... url) {
		// Only the first url is used. If neither is set, new URL throws MalformedURLException, an
		// IOException, and the listener gets -1.
		final String target = url.length > 0 ? url[0] : mUrl;
		new Thread(new Runnable() {
			public void run() {
				// Values reported when an IOException occurs: code stays -1 unless the status was
				// already read, the status line becomes the exception text and the body stays
				// empty.
				int code = -1;
				String line;
				byte[] body = new byte[0];
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					// The connect may take up to 15 s and each read up to 30 s; a timeout lands in
					// the catch below.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					// setDoOutput makes HttpURLConnection send a POST carrying the body written
					// next.
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(mParams.toString().getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					line = code + " " + conn.getResponseMessage();
					// For codes 400 and up the body is in the error stream, as getInputStream
					// would throw; getErrorStream may return null, and readAll then gives an empty
					// array.
					body = readAll(code < 400 ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
				} catch (IOException e) {
					line = e.toString();
				}
				final int status = code;
				final String statusLine = line;
				final byte[] result = body;
				// The result crosses to the main thread here; mListener is read only when this
				// runnable runs, not when execute was called.
				mMainHandler.post(new Runnable() {
					public void run() {
						if (mListener != null)
							mListener.onResponse(status, statusLine, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads to end of stream in 8 KB chunks and closes the stream; a null stream yields an empty
	 * array.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				bytes.write(buf, 0, n);
			in.close();
		}
		return bytes.toByteArray();
	}
}
