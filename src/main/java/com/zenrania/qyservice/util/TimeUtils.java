/*
 * Formats elapsed milliseconds as clock text, and parses a start timestamp into epoch
 * milliseconds.
 */
package com.zenrania.qyservice.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

	/**
	 * 已服务时长，毫秒转为 时:分:秒
	 */
	public static String showTimeCount(long time) {
		long seconds = time / 1000;
		// For example, 3725000 ms gives 3725 s, which prints as 01:02:05; hours do not wrap, so
		// 100 hours prints 100.
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 格式的开始时间转为毫秒，无法解析时为0
	 */
	public static long getStartTime(String startTime) {
		if (startTime == null) {
			return 0;
		}
		try {
			// Parsed in the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(startTime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
