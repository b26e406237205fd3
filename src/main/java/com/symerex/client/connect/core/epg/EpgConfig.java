/*
 * Holds static settings for the program guide's layout, scrolling and timing. The final fields are
 * fixed constants. The non-final fields start at their initializers, or at 0 by Java default,
 * until they are assigned. The private constructor prevents instances.
 */
package com.symerex.client.connect.core.epg;

public final class EpgConfig {
    public final static int VERTICAL_BUFFER = 20;
    public static int HORIZONTAL_BUFFER_IN_TIME;
    public final static int ACCELERATED_TIME_DELAY = 400;
    public final static int ACCELERATED_2TIME_DELAY = 400; 
    public final static int OVERLAY_LINE_WIDTH = 2;
    public final static int MAX_RANGE_PROGRESS_BAR = 100;

    /**
     * These size fields have no initializer, so they read 0 until they are assigned.
     */
    public static int MINUTE_WIDTH;
    public static int DISPLAY_WIDTH;
    public static int DISPLAY_HEIGHT;
    public static int ROW_HEIGHT;

    public static int MAX_SCROLL_X;
    public static int MIN_SCROLL_X;

    public static int MAX_SCROLL_Y;

    public final static int DATEBAR_GRID_COLUMNS_COUNT = 4;

    // Days After
    public static int DAYS_AFTER = Integer.parseInt("7");

    // Electronic Program Guide size
    public final static double CHANNEL_PERCENTAGE = 0.2;
    /**
     * The channel and content shares add up to 1.0, splitting the guide width 20/80.
     */
    public final static double CONTENT_PERCENTAGE = 0.8;

    public static int EPG_WIDTH;
    public static int EPG_HEIGHT;
    public final static int MINIMUM_SCROLLING_ITERATION = 4;
    /**
     * 180 minutes is three hours per page.
     */
    public final static int PAGE_DURATION_MINUTES = 180;

    public final static int DATE_FADE_ANIMATION_TIME = 200;

    // constants for TV app layout
    public final static double TV_CHANNEL_PERCENTAGE = 0.12;
    /**
     * The TV layout shares also add up to 1.0, giving a 12/88 split.
     */
    public final static double TV_CONTENT_PERCENTAGE = 0.88;

    public static int STARTING_OFFSET_TIME = 0;

    public final static int CHANNELS_PER_BATCH = 20;
    public static int MINUTES_TO_SHOW = 0;
    public static int MINUTES_TO_UPDATE = 30;
    //Tune this to control how much the EPG will automatically scroll when reaching the end of the first and last page
    public static int SCROLL_X_EPS = 10;
    public static boolean HORIZONTAL_TOUCH_SCROLLING = true;
    public static int MAXIMUM_PROGRAM_VIEWS_IN_RECYCLE_CACHE = 250;

    public static int CHANNELS_PER_BLOCK = 0;

    private EpgConfig() {}
}
