/*
 * Records navigation and tile details as custom dimensions, with chained setters for module and
 * catalog slots and getters for tile name and filters.
 */
package com.symerex.GA.InfoBlocks;

public final class NavigationInfo extends InfoBlockBase {

    /**
     * Fills all seven constructor dimensions with empty strings, so each slot is present from the
     * start.
     */
    public NavigationInfo() {
        this("", "", "", "", "", "", "");
    }

    public NavigationInfo(final String searchKeywords, final String filters, final String selectedIndex, final String userInteractionMode, final String likeStatus, final String tileType, final String tileName) {
        addDimension(55, searchKeywords);
        addDimension(75, filters);
        addDimension(79, selectedIndex);
        addDimension(81, userInteractionMode);
        addDimension(88, likeStatus);
        addDimension(97, tileType);
        addDimension(98, tileName);
    }

    /**
     * Returns this so module, template and position setters can be chained.
     */
    public final NavigationInfo setModuleId(final String moduleId) {
        addDimension(56, moduleId);
        return this;
    }

    public final NavigationInfo setTemplateId(final String templateId) {
        addDimension(57, templateId);
        return this;
    }

    public final NavigationInfo setDatalistId(final String datalistId) {
        addDimension(58, datalistId);
        return this;
    }

    public final NavigationInfo setModulePosition(final String modulePosition) {
        addDimension(59, modulePosition);
        return this;
    }

    public final NavigationInfo setItemPosition(final String itemPosition) {
        addDimension(60, itemPosition);
        return this;
    }

    public final NavigationInfo setCatalogSection(final String catalogSection) {
        addDimension(105, catalogSection);
        return this;
    }

    /**
     * Returns null if dimension 98 was set to null.
     */
    public final String getTileName(){
        return getDimension(98);
    }

    public final String getFilters(){
        return getDimension(75);
    }
}
