/*
 * Plain holder for page-load paging data; index ranges and counts are kept as strings, starting
 * empty.
 */
package com.symerex.client.connect.core.log.event.payload;

public class PageLoadInfo {

    public String VisibleItemIndexRange = "";
    public String LoadedItemIndexRange = "";
    public String TotalItems = "";
    public String LastVisibleIndex = "";
    public String PromoLibraryName = "";

}
