package com.lormebex.data.database.util;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Static helpers for the current time and for dates; not instantiable.
 */
public final class DateHelper {

	private DateHelper() {}

	/**
	 * The current time in milliseconds since the epoch.
	 */
	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * The current time in seconds since the epoch.
	 */
	public static long getUnixTime() {
		return getCurrentTimeMillis() / 1000L;
	}

	/**
	 * Sets the time of day of the given timestamp to midnight (local time), keeping its date.
	 */
	public static void resetTime(Timestamp timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp.getTime());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		timestamp.setTime(calendar.getTimeInMillis());
	}
}
