/*
 * Shared keys and codes for featured modules: template name strings, their int view types,
 * attribute keys, and the data source ids that ModuleDataSourceMapper matches after an "app:"
 * query prefix. ModuleMapper turns each template string into the matching int type.
 */
package com.symerex.client.connect.core.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FeaturedModuleConstants {

    public static final String MODULE_TEMPLATE_ATTRIBUTE_KEY = "template";
    public static final String MODULE_ITEM_TEMPLATE_ATTRIBUTE_KEY = "item_template";

    /**
     * ModuleMapper matches these exactly and case-sensitively in its string switches, so a new
     * template needs a case in both of its switch methods.
     */
    public final static String MODULE_TEMPLATE_FULL_BLEED = "full_bleed";
    public final static String MODULE_TEMPLATE_LANDSCAPE_GRID = "landscape_grid";
    public final static String MODULE_TEMPLATE_LANDSCAPE_BRIEF = "landscape_brief";
    public final static String MODULE_TEMPLATE_POSTER_BRIEF = "poster_brief";
    public final static String MODULE_TEMPLATE_LANDSCAPE_HORIZONTAL_FREE_SCROLL = "landscape_horizontal";
    public final static String MODULE_TEMPLATE_POSTER_HORIZONTAL_FREE_SCROLL = "poster_horizontal";
    public final static String MODULE_TEMPLATE_POSTER_GRID = "poster_grid";
    public final static String MODULE_TEMPLATE_LANDSCAPE_HORIZONTAL_SNAP_SCROLL = "landscape_horizontal_snap";
    public final static String MODULE_TEMPLATE_SMALL_LANDSCAPE_LIST = "small_landscape_list";

    /**
     * Keep these at zero or above: ModuleMapper uses -1 to mean an unsupported template, and
     * findFirstSupportedModuleTemplateOrDefault accepts only values of zero or more.
     */
    public static final int TYPE_FULL_BLEED = 1;
    public static final int TYPE_LANDSCAPE_GRID = 2;
    public static final int TYPE_LANDSCAPE_BRIEF = 3;
    public static final int TYPE_POSTER_BRIEF = 4;
    public final static int TYPE_LANDSCAPE_FREE_SCROLL = 5;
    public final static int TYPE_POSTER_FREE_SCROLL = 6;
    public final static int TYPE_POSTER_GRID = 7;
    public final static int TYPE_LANDSCAPE_SNAP_SCROLL = 8;
    public final static int TYPE_SMALL_LANDSCAPE_LIST = 9;

    public static final String MODULE_ID = "module_id";
    public static final String MODULE_AUTO_ROTATE_KEY = "auto_rotate";

    public static final String MODULE_TEMPLATE_ELEMENTS_KEY = "template_elements";

    public static final String MODULE_TEMPLATE_ELEMENTS_SEE_MORE = "call_to_action";
    public static final String MODULE_TEMPLATE_ELEMENTS_TITLE = "title";
    /**
     * Same value as MODULE_TEMPLATE_ELEMENTS_TITLE.
     */
    public static final String MODULE_CHILD_TITLE = "title";

    public static final String MODULE_CHILD_ITEM_TEMPLATE_TYPE = "moduleItemTemplate";
    public static final String MODULE_CHILD_SOURCE_QUERY = "fullSearchQuery";

    /**
     * ModuleDataSourceMapper switches on the data source id only when the query starts with this
     * prefix.
     */
    public static final String APP_QUERY_PREFIX = "app:";

    /**
     * Compared with the datasourceId argument of ModuleDataSourceMapper; ids with no case there,
     * such as watchlist, yield no data source.
     */
    public static final String APP_DATA_SOURCE_LIVE_PROGRAMS = "live_programs";
    public static final String APP_DATA_SOURCE_RESUME_WATCHING = "resume_watching";
    public static final String APP_DATA_SOURCE_WATCHLIST = "watchlist";
    public static final String APP_DATA_SOURCE_RECOMMENDATIONS = "recommendations";
    public static final String APP_DATA_SOURCE_RECOMMENDATIONS_SERIES = "recommendations_series";
    public static final String APP_DATA_SOURCE_RELATED = "related_titles";
    public static final String APP_DATA_SOURCE_RELATED_SERIES = "related_to_series";
    public static final String APP_DATA_SOURCE_NETWORKS = "networks";
    public static final String APP_DATA_SOURCE_CLIP_RECOMMENDATIONS = "clip_recommendations";
    public static final String APP_DATA_SOURCE_OFFERS = "offers";
    /**
     * Has the same value as APP_DATA_SOURCE_AVAILABLE_PACKAGES, so an id of "available_packages"
     * reaches the recommended-packages case in ModuleDataSourceMapper.
     */
    public static final String APP_DATA_SOURCE_RECOMMENDED_PACKAGES = "available_packages";
    public static final String APP_DATA_SOURCE_MY_PACKAGES = "my_packages";
    public static final String APP_DATA_SOURCE_AVAILABLE_PACKAGES = "available_packages";

    /**
     * With source retention these marker annotations are dropped at compile time, and they have no
     * members, so they change nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModuleType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModuleChildActivityIntentData {
    }
}
