/*
 * Truncates a moment to the start of its day in the default time zone and returns a new Calendar
 * that the caller may change.
 */
package com.symerex.client.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers in the device's time zone.
 */
public class DateTimeUtil {

    /**
     * Midnight (local time) of the day that holds the given date.
     */
    public static Calendar getStartOfDateLocal(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY clears the 24-hour field. Setting HOUR instead would keep the AM/PM flag and
        // turn 15:00 into 12:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
