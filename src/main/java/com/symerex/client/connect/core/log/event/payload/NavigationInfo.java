/*
 * Plain holder of navigation strings, all starting empty; nothing here sets them, so callers
 * assign the fields directly.
 */
package com.symerex.client.connect.core.log.event.payload;

public class NavigationInfo {

    public String SearchKeyword = "";
    public String Filters = "";
    public String SelectedIndex = "";
    public String UserInteraction = "";
    public String LikeStatus = "";
    public String TileType = "";
    public String TileName = "";

}
