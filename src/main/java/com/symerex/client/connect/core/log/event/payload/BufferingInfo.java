/*
 * Holds buffering totals as strings copied straight from a MediaLog; both fields stay empty until
 * update is called, and each update overwrites both.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.symerex.client.media.log.MediaLog;

public class BufferingInfo {

    public String BufferingDurationTotalMillis = "";
    public String BufferingOccurrences = "";

    public void update(MediaLog mediaLog) {
        BufferingDurationTotalMillis = mediaLog.getBufferDurations();
        BufferingOccurrences = mediaLog.getBufferCount();
    }

}
