/*
 * Package-private helpers that turn raw content values into display text: the first item of a
 * list, a duration in whole minutes with a localized unit, and a GMT year or date from epoch
 * seconds.
 */
package com.symerex.client.connect.core.util.metadata;

import android.content.Context;

import com.symerex.client.connect.core.R;
import com.symerex.client.util.MobiUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TokenTranslationUtil {

    static String getFirstItemInList(List<String> list) {
        return MobiUtil.hasFirstItem(list) ? list.get(0) : null;
    }

    static String durationFromSecs(Context context, long secs) {

        // Seconds are floored to whole minutes and never go below one, so 30 s gives "1 minute"
        // and 150 s gives "2 minutes".
        long mins = Math.max(1, secs / 60);

        StringBuilder minuteStringBuilder = new StringBuilder();

        minuteStringBuilder.append(mins).append(" ");
        if (mins > 1) {
            minuteStringBuilder.append(context.getString(R.string.minutes));
        } else {
            minuteStringBuilder.append(context.getString(R.string.minute));
        }

        return minuteStringBuilder.toString();
    }

    static String getOriginalAirYear(long originalAirDate, long startOfAvailability) {

        // A zero air date falls back to the start of availability; when both are zero the result
        // is an empty string.
        if (originalAirDate == 0) {
            if (startOfAvailability == 0) {
                return "";
            }
            originalAirDate = startOfAvailability;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Inputs are epoch seconds, so they are scaled to milliseconds; 86400 formats as "1970".
        return format.format(new Date(originalAirDate * 1000));
    }

    static String getOriginalAirDate(long originalAirDate, long startOfAvailability) {

        if (originalAirDate == 0) {
            if (startOfAvailability == 0) {
                return "";
            }
            originalAirDate = startOfAvailability;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Same fallback and scaling as the year; 86400 here gives "1970-01-02".
        return format.format(new Date(originalAirDate * 1000));
    }
}
