/*
 * Tile holder; the index defaults to zero, and the type and name to empty.
 */
package com.symerex.client.connect.core.log.event.payload;

public class TileInfo {

    public long TileIndex = 0;
    public String TileType = "";
    public String TileName = "";

}
