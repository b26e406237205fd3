package com.symerex.client.connect;

public class WidgetGAConstants {

    /** The campaign referrer for widget with different sizes */
    public static final class CAMPAIGN_SOURCE {
        //Widget Sizes
        public static final String SHORT_WIDGET_SIZE = "4x1";
        public static final String WIDGET_SIZE = "4x2";
    }
}
