package com.symerex.client.connect;

/**
 * Shared keys, actions and timing values for the home-screen widget.
 */
public class WidgetConstants {

    // Tile data related variables
    // Required Tile Count to fetch from Database
    public static final int REQUIRED_TILE_COUNT_TO_FETCH = 10;
    /**
     * 10 minutes: 10 * 60 * 1000 = 600000 ms.
     */
    public static final int THRESHOLD_TIME_DIFF_TO_UPDATE_TILE_MILLIS = 10 * 60 * 1000;
    public static final String DEFAULT_THUMBNAIL_FILE_EXT = "PNG";

    /*
     * Widget Handler Action Constants
     */
    // Widget handler intent action - Handling item refresh from remote factory
    public static final String ACTION_WIDGET_REFRESH_TILE = "com.symerex.client.WIDGET_REFRESH_TILE";
    // Widget handler intent action - Handling item click from the tile
    public static final String ACTION_WIDGET_HANDLE_TILE_CLICK = "com.symerex.client.WIDGET_TILE_CLICK";
    // Widget handler intent action - Handling item click from the Empty tile
    public static final String ACTION_WIDGET_HANDLE_EMPTY_TILE_CLICK = "com.symerex.client.WIDGET_EMPTY_TILE_CLICK";
    // Widget handler intent action - Handling recommendation response from Widget Service
    public static final String ACTION_WIDGET_RECOMMENDATION_UPDATED = "com.symerex.client.WIDGET_RECOMMENDATION_UPDATED";
    // Widget handler intent action - Handling request to Widget Service for recommendation
    public static final String ACTION_WIDGET_REQUEST_RECOMMENDATION = "com.symerex.client.WIDGET_REQUEST_RECOMMENDATION";
    // Widget handler intent action - Handling Search button click
    public static final String ACTION_WIDGET_HANDLE_SEARCH = "com.symerex.client.WIDGET_SEARCH";

    // Widget handler intent action for tile previous and next in short layout
    public static final String ACTION_WIDGET_PREVIOUS_TILE = "com.symerex.client.WIDGET_PREVIOUS_TILE";
    /**
     * Previous and next actions apply to the short, 4x1 layout.
     */
    public static final String ACTION_WIDGET_NEXT_TILE = "com.symerex.client.WIDGET_NEXT_TILE";

    // Request Code used while setting Pending Intent for tile refresh and next/previous clicks
    public static final int WIDGET_ITEM_CLICK_REQUEST_CODE = 101;

    // Request Code used while setting Pending Intent for recommendations
    public static final int WIDGET_RECOMMENDATION_REQUEST_CODE = 102;

    // Key Constants used while setting intent extra and getting data in handler
    public static final String WIDGET_INTENT_JSON_KEY = "widget_selected_json_string";
    /**
     * These extra keys must match on the sending side and in the handler.
     */
    public static final String WIDGET_INTENT_RECOMMENDATION_KEY = "widget_recommendations";
    public static final String WIDGET_INTENT_CAMPAIGN_SOURCE_KEY = "widget_selected_campaign_source";

    /*
     *   Service Action Constants
     */
    public static final String ACTION_REMOTE_SERVICE = ".WIDGET_REMOTE_SERVICE";
}
