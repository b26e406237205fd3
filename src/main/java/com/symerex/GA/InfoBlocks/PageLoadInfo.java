/*
 * Records item index ranges, totals and a library name as custom dimensions.
 */
package com.symerex.GA.InfoBlocks;

public final class PageLoadInfo extends InfoBlockBase {

    /**
     * Fills all five dimensions with empty strings.
     */
    public PageLoadInfo() {
        this("", "", "", "", "");
    }

    public PageLoadInfo(final String visibleItemIndexRange, final String loadedItemIndexRange, final String totalItems, final String lastVisibleIndex, final String promoLibraryName) {
        addDimension(76, visibleItemIndexRange);
        addDimension(77, loadedItemIndexRange);
        addDimension(78, totalItems);
        addDimension(95, lastVisibleIndex);
        addDimension(96, promoLibraryName);
    }

    public final String getLastVisibleIndex(){
        return getDimension(95);
    }
}
