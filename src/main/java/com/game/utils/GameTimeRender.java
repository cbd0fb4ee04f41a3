package com.game.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameTimeRender {

	/** A time in milliseconds as "刚刚", "N分钟前", "N小时前" (within a day) or its date. */
	public static String formatDate(long time) {
		long minutes = (System.currentTimeMillis() - time) / DateUtils.MINUTE_IN_MILLIS;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
