package com.calvotor.hodoklr;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the text of each failed download; its index is what Kernel.collectHttpError hands to the
 * engine, and getError tells it again.
 */
public class HttpError {
	private static final List<String> errors = new ArrayList<String>();

	static synchronized int add(String text) {
		errors.add(text);
		return errors.size() - 1;
	}

	public static synchronized String getError(int index) {
		String text = errors.get(index);
		Log.e("KERNEL", "Http error " + index + ": " + text);
		return text;
	}
}
