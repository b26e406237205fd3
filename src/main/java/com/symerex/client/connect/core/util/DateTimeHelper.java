package com.symerex.client.connect.core.util;

import android.annotation.SuppressLint;

import com.symerex.client.util.DateTimeUtil;
import com.symerex.client.util.ServerClock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helper class for date formating.
 */
public class DateTimeHelper {

	public static final String TAG = DateTimeHelper.class.getSimpleName();

	/** "H:mm" 24 hour format */
	private static final String HMM24 = "H:mm";

	/** "h:mm" 12 hour format */
	private static final String HMM = "h:mm";

	/** "yyyyMMddHHmmss" 24 hour format */
	private static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

	/** "EEEE h:mm" */
	private static final String EEEEHMM = "EEEE h:mm";

	/** "EEE M/d" */
	private static final String EEEMD = "EEE M/d";

	/** "EEE - MMM dd" */
	private static final String EEEMMMMDD = "EEE - MMM dd";

	/** "EEEE" */
	private static final String EEEE = "EEEE";

	/** "EEE" */
	private static final String EEE = "EEE";

	/** "h a, dd-MM-yyyy" */
	private static final String HADDMMYYYY = "h a, dd-MM-yyyy";

	/** Keep local date format to not create new one every time */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat();

	/** Must be called on locale changed to reset cached locale date format */
	public static void onLocaleChanged() {
		sDateFormat = new SimpleDateFormat();
	}

	/**
	 * Returns the current server time as the number of milliseconds since the Epoch.
	 *
	 * @see java.lang.System#currentTimeMillis()
	 */
	public static long getCurrentTimeMillis() {
		return ServerClock.getInstance().getCurrentServerTimeMillis();
	}

	/**
	 * Returns the current server time as the number of seconds since the Epoch.
	 *
	 * @see java.lang.System#currentTimeMillis()
	 * @see #getCurrentTimeMillis()
	 */
	public static long getCurrentTimeSeconds() {
		return ServerClock.getInstance().getCurrentServerTimeMillis() / 1000L;
	}

	public static long getCurrentDayMidnightTimeMillis() {
		return DateTimeUtil.getStartOfDateLocal(new Date(ServerClock.getInstance().getCurrentServerTimeMillis())).getTimeInMillis();
	}

	public static long getCurrentDayMidnightTimeSeconds() {
		return DateTimeUtil.getStartOfDateLocal(new Date(ServerClock.getInstance().getCurrentServerTimeMillis())).getTimeInMillis() / 1000L;
	}

	/**
	 * Returns the formated string for date according to the date pattern.
	 *
	 * @param pattern
	 *            incoming pattern
	 * @param date
	 *            incoming date
	 *
	 * @return returns the formated date pattern
	 */
	public static String format(String pattern, Date date) {
		return format(pattern, date, TimeZone.getDefault());
	}

	/**
	 * Returns the formated string for date according to the date pattern.
	 *
	 * @param pattern
	 *            incoming pattern
	 * @param date
	 *            incoming date
	 * @param timeZone
	 *            incoming time zone
	 *
	 * @return returns the formated date pattern
	 */
	public static synchronized String format(String pattern, Date date, TimeZone timeZone) {
		sDateFormat.applyPattern(pattern);
		sDateFormat.setTimeZone(timeZone);
		return sDateFormat.format(date);
	}

	/**
	 * Helper method to get the time string in default format.
	 *
	 * @param date Incoming date.
	 * @return Formated string.
	 */
	public static String getTimeInFormatHMMA(final Date date) {
		return format(((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT)).toPattern(), date);
	}

	/**
	 * Helper method to get the dates in h:mm format.
	 *
	 * @param time long formatted date.
	 * @return Formatted string.
	 */
	public static String getDateInFormatHMM(final long time) {
		return format(HMM, new Date(time));
	}

	/**
	 * Helper method to get the start and end time, the start time in h:mm or H:mm
	 * format matching the end time's default format.
	 *
	 * @param startTime long formatted date.
	 * @param endTime long formatted date.
	 * @return Formatted string.
	 */
	public static String getStartEndTimeInFormatHMM(final long startTime, final long endTime) {
		StringBuilder sb = new StringBuilder();
		String pattern = format(((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT)).toPattern(), new Date(endTime));
		pattern = pattern.contains("AM") || pattern.contains("PM") ? HMM : HMM24;
		//Start Time
		sb.append(format(pattern, new Date(startTime)));
		sb.append(" - ");
		//End Time
		sb.append(format(((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT)).toPattern(), new Date(endTime)));
		return sb.toString();
	}

	/**
	 * Helper method to get the dates in yyyyMMddHHmmss format.
	 *
	 * @param time long formatted date.
	 * @return Formatted string.
	 */
	public static String getDateInFormatYYYYMMDDHHMMSS(final long time) {
		return format(YYYYMMDDHHMMSS, new Date(time));
	}

	/**
	 * Helper method to get the date string in the default short date format
	 *
	 * @param date Incoming date.
	 * @return Formatted string.
	 */
	public static String getDateInFormatMMDDYY(final Date date) {
		return format(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern(), date);
	}

	/**
	 * Helper method to get the date string in the default long date format
	 *
	 * @param date Incoming date.
	 * @return Formatted string.
	 */
	public static String getDateInFormatMMMMDDYY(final Date date) {
		return format(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG)).toPattern(), date);
	}

	/**
	 * Helper method to get the time string in EEEE h:mm format.
	 *
	 * @param date Incoming date.
	 * @return Formatted string.
	 */
	public static String getDateInFormatEEEEHMM(final Date date) {
		return format(EEEEHMM, date);
	}

	/**
	 * Helper method to get the time string in EEE - MMM dd format.
	 *
	 * @param date Incoming date.
	 * @return Formatted string.
	 */
	public static String getDateInFormatEEEMMMMDD(final Date date) {
		return format(EEEMMMMDD, date);
	}

	/**
	 * Helper method to get the time string in EEE M/d format.
	 *
	 * @param date Incoming date.
	 * @return Formatted string.
	 */
	public static String getDateInFormatEEEMD(final Date date) {
		return format(EEEMD, date);
	}

	/**
	 * Helper method to get the time string in EEE format.
	 *
	 * @param date Incoming date.
	 * @return Formatted string.
	 */
	public static String getDateInFormatEEE(final Date date) {
		return format(EEE, date);
	}

	/**
	 * Helper method to get the time string in EEEE format.
	 *
	 * @param date Incoming date.
	 * @return Formatted string.
	 */
	public static String getDateInFormatEEEE(final Date date) {
		return format(EEEE, date);
	}

	/**
	 * Helper method to get the date string in h a, dd-MM-yyyy format
	 *
	 * @param date Incoming date.
	 * @return Formatted string.
	 */
	public static String getDateInFormatHADDMMYYYY(final Date date) {
		return format(HADDMMYYYY, date);
	}
}
