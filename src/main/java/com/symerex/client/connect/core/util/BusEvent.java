/*
 * Bus event types; onEOMBrowseEvent carries no data, so its type is the message.
 */
package com.symerex.client.connect.core.util;

public class BusEvent {
    public static class onEOMBrowseEvent {
        public onEOMBrowseEvent() {
        }
    }
}
