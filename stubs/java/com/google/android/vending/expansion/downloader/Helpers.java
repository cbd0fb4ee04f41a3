// Stand-in for the APK expansion downloader library: expansion file names and where they are kept.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	static File getSaveFile(Context c, String fileName) {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName() + "/" + fileName);
	}

	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File f = getSaveFile(c, fileName);
		if (f.exists()) {
			if (f.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				f.delete();
			}
		}
		return false;
	}
}
