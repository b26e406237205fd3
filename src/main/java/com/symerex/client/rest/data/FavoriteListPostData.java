/*
 * Builds a list of favorite items to send, skipping null entries on add.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListPostData {


    /**
     * Public, so items can also be added directly, which bypasses the null check in add.
     */
    public List<FavoriteListItemPostData> favoritelist_items;

    public FavoriteListPostData() {
        favoritelist_items = new ArrayList<FavoriteListItemPostData>();
    }

    /**
     * Adds in call order and keeps duplicates; a null item leaves the list unchanged.
     */
    public void add(FavoriteListItemPostData item) {
        if(item != null) {
            favoritelist_items.add(item);
        }
    }

}
