/*
 * Turns module template names from layout data into the int view types of FeaturedModuleConstants,
 * and module types into item types. The two string lookups share one table but differ on unknown
 * names. The private one reports -1, so findFirstSupportedModuleTemplateOrDefault can walk a
 * preference list and fall back to landscape brief. mapModuleStringToTypeOrDefault instead falls
 * back to landscape free scroll, and item strings reuse that module lookup.
 */
package com.symerex.client.connect.core.modules.mapper;

import com.symerex.client.connect.core.modules.FeaturedModuleConstants;
import com.symerex.client.util.MobiUtil;

import java.util.List;

/**
 * Holds no state; DEFAULT_MODULE_TEMPLATE sets the fallback for template lists to
 * TYPE_LANDSCAPE_BRIEF (3).
 */
public class ModuleMapper {

    // TODO these templates names should be coming from the layout copnstants.
    private static final int DEFAULT_MODULE_TEMPLATE = FeaturedModuleConstants.TYPE_LANDSCAPE_BRIEF;

    /**
     * Returns -1 for any name without a case; names must match exactly, and a null name throws
     * NullPointerException from the string switch.
     */
    private int mapModuleStringToSupportedType(String type) {
        int viewType = -1;
        switch(type) {
            case FeaturedModuleConstants.MODULE_TEMPLATE_FULL_BLEED: {
                viewType = FeaturedModuleConstants.TYPE_FULL_BLEED;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_LANDSCAPE_GRID: {
                viewType = FeaturedModuleConstants.TYPE_LANDSCAPE_GRID;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_LANDSCAPE_BRIEF: {
                viewType = FeaturedModuleConstants.TYPE_LANDSCAPE_BRIEF;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_POSTER_BRIEF: {
                viewType = FeaturedModuleConstants.TYPE_POSTER_BRIEF;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_LANDSCAPE_HORIZONTAL_FREE_SCROLL: {
                viewType = FeaturedModuleConstants.TYPE_LANDSCAPE_FREE_SCROLL;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_POSTER_HORIZONTAL_FREE_SCROLL: {
                viewType = FeaturedModuleConstants.TYPE_POSTER_FREE_SCROLL;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_POSTER_GRID: {
                viewType = FeaturedModuleConstants.TYPE_POSTER_GRID;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_LANDSCAPE_HORIZONTAL_SNAP_SCROLL: {
                viewType = FeaturedModuleConstants.TYPE_LANDSCAPE_SNAP_SCROLL;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_SMALL_LANDSCAPE_LIST: {
                viewType = FeaturedModuleConstants.TYPE_SMALL_LANDSCAPE_LIST;
                break;
            }

        }
        return viewType;
    }

    /**
     * Returns the type of the first name, in list order, that has a case, so ["carousel",
     * "poster_grid", "full_bleed"] gives TYPE_POSTER_GRID (7). An empty list, or one whose names
     * all map to -1, gives 3.
     */
    public int findFirstSupportedModuleTemplateOrDefault(List<String> types) {
        if(MobiUtil.isEmpty(types)) {
            return DEFAULT_MODULE_TEMPLATE;
        }

        // Stops at the first match and examines no later names, so list order sets priority.
        for(String type: types) {
            int viewType = mapModuleStringToSupportedType(type);
            if(viewType >= 0) {
                return viewType;
            }
        }

        return DEFAULT_MODULE_TEMPLATE;
    }

    /**
     * Unknown names keep the starting TYPE_LANDSCAPE_FREE_SCROLL (5), so "carousel" gives 5 here
     * but is skipped by findFirstSupportedModuleTemplateOrDefault; a null name throws
     * NullPointerException.
     */
    public int mapModuleStringToTypeOrDefault(String type) {
        int viewType = FeaturedModuleConstants.TYPE_LANDSCAPE_FREE_SCROLL; // default view type.
        switch(type) {
            case FeaturedModuleConstants.MODULE_TEMPLATE_FULL_BLEED: {
                viewType = FeaturedModuleConstants.TYPE_FULL_BLEED;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_LANDSCAPE_GRID: {
                viewType = FeaturedModuleConstants.TYPE_LANDSCAPE_GRID;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_LANDSCAPE_BRIEF: {
                viewType = FeaturedModuleConstants.TYPE_LANDSCAPE_BRIEF;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_POSTER_BRIEF: {
                viewType = FeaturedModuleConstants.TYPE_POSTER_BRIEF;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_LANDSCAPE_HORIZONTAL_FREE_SCROLL: {
                viewType = FeaturedModuleConstants.TYPE_LANDSCAPE_FREE_SCROLL;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_POSTER_HORIZONTAL_FREE_SCROLL: {
                viewType = FeaturedModuleConstants.TYPE_POSTER_FREE_SCROLL;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_POSTER_GRID: {
                viewType = FeaturedModuleConstants.TYPE_POSTER_GRID;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_LANDSCAPE_HORIZONTAL_SNAP_SCROLL:{
                viewType = FeaturedModuleConstants.TYPE_LANDSCAPE_SNAP_SCROLL;
                break;
            }
            case FeaturedModuleConstants.MODULE_TEMPLATE_SMALL_LANDSCAPE_LIST:{
                viewType = FeaturedModuleConstants.TYPE_SMALL_LANDSCAPE_LIST;
                break;
            }
        }
        return viewType;
    }

    /**
     * Item names use the module table, so an unknown item name also gives 5.
     */
    public int mapItemStringToType(String type) {
        // FIXME use the same method to handle the item types.
        return mapModuleStringToTypeOrDefault(type);
    }

    /**
     * todo Fix this method to take the item type and method
     * to get the appropriate item type for modules that use grid
     * types ie object Grid, callout Grid ect..
     *
     * @param moduleType module Type
     * @return int viewtype
     */

    public int mapModuleTypeToItemType(int moduleType) {
        // Poster modules get poster grid items, landscape brief keeps its own type, and every
        // other type gets landscape grid items.
        switch (moduleType){
            // Full bleed is grouped with the poster types, so TYPE_FULL_BLEED (1) gives
            // TYPE_POSTER_GRID (7).
            case FeaturedModuleConstants.TYPE_FULL_BLEED:case FeaturedModuleConstants.TYPE_POSTER_BRIEF:
            case FeaturedModuleConstants.TYPE_POSTER_FREE_SCROLL:case FeaturedModuleConstants.TYPE_POSTER_GRID:
                return FeaturedModuleConstants.TYPE_POSTER_GRID;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_BRIEF:
                return FeaturedModuleConstants.TYPE_LANDSCAPE_BRIEF;
            // Also catches values outside the constants: -1 gives TYPE_LANDSCAPE_GRID (2), and
            // TYPE_LANDSCAPE_SNAP_SCROLL (8) likewise gives 2.
            default:
                return FeaturedModuleConstants.TYPE_LANDSCAPE_GRID;
        }
    }
}
