/*
 * Logs a screen view as an event of type SCREEN, whose class is the chosen ScreenViewClass name
 * and whose category is VIEW_SCREEN, with a payload built from the builder's screen view info
 * alone.
 */
package com.symerex.client.connect.core.log.event.screen;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class ScreenViewEvent extends EventLog {
    public final static String CATEGORY = "VIEW_SCREEN";

    public ScreenViewEvent(ScreenViewClass eClass) {
        super("SCREEN", eClass.getName(), CATEGORY);

        setPayload(new EventPayload.Builder()
                .screenViewInfo()
                .build());
    }

    public enum ScreenViewClass {
        FULL_SCREEN("FULL_SCREEN"),
        SPLASH_SCREEN("SPLASH_SCREEN"),
        AD_OVERLAY("AD_OVERLAY");

        private String name;

        ScreenViewClass(String value) {
            name = value;
        }

        public final String getName() {
            return name;
        }
    }
}
