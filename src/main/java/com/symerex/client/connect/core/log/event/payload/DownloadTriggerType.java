/*
 * Lists where a download was triggered from, with UNKNOWN as the catch-all.
 */
package com.symerex.client.connect.core.log.event.payload;

public enum DownloadTriggerType {
    WIDGET,
    APP_ICON,
    TILE,
    UNKNOWN;
}
