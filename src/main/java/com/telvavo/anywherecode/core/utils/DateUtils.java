/*
 * Formats Unix timestamps as date strings in the fixed GMT+8 zone, whatever the device time zone;
 * the int overloads take seconds and the long overloads take milliseconds.
 */
package com.telvavo.anywherecode.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期操作帮助类
 *
 */
public class DateUtils {

	/**
	 * 时间戳转为日期
	 * 
	 * @param time
	 * @return
	 */
	public static String format(int time) {
		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
		// shared.
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		simple.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// The int is widened to long before multiplying, so values past about 2.1 million seconds
		// do not overflow int; for example, time 0 gives 1970-01-01, because epoch 0 is 08:00 that
		// day in GMT+8.
		return simple.format(new Date(((long) time) * 1000));
	}

	/**
	 * 时间戳转为日期
	 * 
	 * @param time
	 * @return
	 */
	public static String format(long time) {
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		simple.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// time must already be milliseconds: a seconds value such as 1,700,000,000 passed as a
		// long gives 1970-01-21.
		return simple.format(new Date(time));
	}

	/**
	 * 时间戳转为日期，自定义格式
	 * 
	 * @param pattern
	 * @param time
	 * @return
	 */
	public static String formatV1(String pattern, int time) {
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException; Locale.CHINESE only affects pattern letters that produce
		// names, such as month or weekday text.
		SimpleDateFormat simple = new SimpleDateFormat(pattern, Locale.CHINESE);
		simple.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return simple.format(new Date(((long) time) * 1000));
	}

	/**
	 * 时间戳转为日期，自定义格式
	 * 
	 * @param pattern
	 * @param time
	 * @return
	 */
	public static String formatV1(String pattern, long time) {
		SimpleDateFormat simple = new SimpleDateFormat(pattern, Locale.CHINESE);
		simple.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return simple.format(new Date(time));
	}
}
