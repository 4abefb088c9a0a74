package com.valneria.aichegoUser.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static date and time formatting helpers.
 */
public class TimeFormate {

	private TimeFormate() {
	}

	/**
	 * Formats a time in milliseconds with the pattern, e.g. "HH:mm".
	 */
	public static String getTime(long millis, String pattern) {
		// A new SimpleDateFormat is made on each call, because the class is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Formats a date with the pattern; "" for a null date (a string getDateFromString could not
	 * parse).
	 */
	public static String getTime(Date date, String pattern) {
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String getTimeForDate(Date date, String pattern) {
		return getTime(date, pattern);
	}

	/**
	 * Parses the text with the pattern; null if it does not match.
	 */
	public static Date getDateFromString(String date, String pattern) {
		try {
			// parse() reads from the start and may ignore trailing text. SimpleDateFormat is
			// lenient by default, so "2015-13-01" rolls into the next year.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The time in milliseconds of the text parsed with the pattern; 0 if it does not match.
	 */
	public static long getDateStamp(String date, String pattern) {
		Date d = getDateFromString(date, pattern);
		// 0 stands both for an unparsable text and for the epoch itself.
		return d == null ? 0 : d.getTime();
	}

	/**
	 * Whether the time in milliseconds falls on the current day.
	 */
	public static boolean isToday(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Year and day-of-year are compared in the default time zone.
		return now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Remaining time as "mm:ss", or "H:mm:ss" from one hour on; negative counts as 0.
	 */
	public static String countDown(long millis) {
		// Division truncates, so -500 ms and 999 ms both count as 0 s.
		long seconds = Math.max(0, millis / 1000);
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		// 3599999 ms gives "59:59" and 3600000 gives "1:00:00". Hours are not wrapped at 24:
		// 90061000 ms gives "25:01:01".
		if (hours > 0)
			return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs);
		return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
	}

	/**
	 * Short description of a past time: "刚刚" under a minute, "N分钟前" under an hour, "N小时前"
	 * under a day, otherwise the date.
	 */
	public static String getTimeSampleDescribe(long millis) {
		// A time in the future makes diff negative, which shows "刚刚".
		long diff = System.currentTimeMillis() - millis;
		if (diff < 60 * 1000L)
			return "刚刚";
		if (diff < 60 * 60 * 1000L)
			return diff / (60 * 1000L) + "分钟前";
		if (diff < 24 * 60 * 60 * 1000L)
			return diff / (60 * 60 * 1000L) + "小时前";
		return getTime(millis, "yyyy-MM-dd");
	}
}
