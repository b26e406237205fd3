/*
 * In-view screen and dialog names; "NONE" matches what setScreenInfo stores for invalid input.
 */
package com.symerex.client.connect.core.log.event.context;

public class ScreenInfo {
    public String InViewScreenName = "NONE";
    public String InViewDialogName = "NONE";

}
