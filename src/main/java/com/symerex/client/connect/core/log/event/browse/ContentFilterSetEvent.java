/*
 * Logs the filters chosen in a catalog section as a "BROWSE" tracking event. The constructor turns
 * the enum-keyed filter map into a map keyed by the log names below, adds the content type under
 * "type", and passes the section and that map to the payload builder.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.filters.FilterCategory;
import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

import java.util.HashMap;
import java.util.Map;

public class ContentFilterSetEvent extends EventLog {

    public static final String CATEGORY = "SEL_CONTENT_FILTER_SET";

    /**
     * Keys of the logged map: "type" holds the content type, and each of the four filter
     * categories maps to one of the other four.
     */
    public static final String FILTER_LOG_TYPE = "type";
    public static final String FILTER_LOG_CATEGORY = "category";
    public static final String FILTER_LOG_CONTENT_AVAILABILITY = "content-availability";
    public static final String FILTER_LOG_SCREEN_RIGHTS = "screen-rights";
    public static final String FILTER_LOG_PARENTAL_GUIDANCE = "parental-guidance";

    public ContentFilterSetEvent(String catalogSection, String contentType, Map<FilterCategory.Type, String> filters) {
        super("TRACK", "BROWSE", CATEGORY);

        Map<String, String> filterMap = this.convertFilterMapToStringMap(filters);
        // Added after the conversion, so the content type is present even when no filters are
        // given. Example: {FILTER_CAT_TV_GENRE → "Drama"} with type "movie" logs {"category":
        // "Drama", "type": "movie"}.
        filterMap.put(FILTER_LOG_TYPE, contentType);
        setPayload(new EventPayload.Builder().catalogSection(catalogSection).
                filterMap(filterMap).build());
    }

    private Map<String, String> convertFilterMapToStringMap(Map<FilterCategory.Type, String> filters) {
        Map<String, String> map = new HashMap<>(filters.size());
        String key;
        for(Map.Entry<FilterCategory.Type, String> entry : filters.entrySet()) {
            key = getLogFilterType(entry.getKey());
            map.put(key, entry.getValue());
        }
        return map;
    }

    /**
     * Returns null for any category outside the four cases, so such entries go under a null
     * HashMap key, and several of them collapse into one entry.
     */
    private String getLogFilterType(FilterCategory.Type categoryType) {
        String logFilterType = null;
        switch (categoryType) {
            case FILTER_CAT_CONTENT:
                logFilterType = FILTER_LOG_CONTENT_AVAILABILITY;
                break;
            case FILTER_CAT_TV_GENRE:
                logFilterType = FILTER_LOG_CATEGORY;
                break;
            case FILTER_CAT_AVAILABLE_ON:
                logFilterType = FILTER_LOG_SCREEN_RIGHTS;
                break;
            case FILTER_CAT_PARENTAL:
                logFilterType = FILTER_LOG_PARENTAL_GUIDANCE;
                break;
        }

        return logFilterType;
    }
}
