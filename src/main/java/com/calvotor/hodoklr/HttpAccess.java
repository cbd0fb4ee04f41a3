package com.calvotor.hodoklr;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download for Kernel.downloadOnSDCard. A failure is kept by HttpError and its index handed to
 * the engine through Kernel.collectHttpError.
 */
public class HttpAccess {
	private final String url;
	private final Kernel ker;
	private final KandActivity act;
	private HttpURLConnection connection;

	public HttpAccess(String url, int optionFlag, Kernel ker, KandActivity act) {
		this.url = url;
		this.ker = ker;
		this.act = act;
	}

	private void fail(Exception e) {
		Log.e("KERNEL", "Http access " + url + ": " + e);
		Kernel.collectHttpError(HttpError.add(url + ": " + e));
	}

	public void openConnection() {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.connect();
		} catch (Exception e) {
			connection = null;
			fail(e);
		}
	}

	/**
	 * Writes the body to fileName under the external storage and returns the file's path, or null.
	 * Progress runs from start to end as the body arrives, when its length is known.
	 */
	public String writeStreamToSDCard(String fileName, float start, float end) {
		if (connection == null) {
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		try {
			InputStream in = connection.getInputStream();
			long total = connection.getContentLength(), done = 0;
			int shown = -1;
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				float progress = start + (end - start) * done / total;
				if (total > 0 && (int) (progress * 100) != shown) {
					shown = (int) (progress * 100);
					ker.setDownloadProgress(progress);
					act.UpdateProgressDialog(shown);
				}
			}
			out.close();
			in.close();
			return file.getPath();
		} catch (Exception e) {
			file.delete();
			fail(e);
			return null;
		}
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
