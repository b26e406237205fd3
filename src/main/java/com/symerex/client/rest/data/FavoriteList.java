/*
 * Collects favorite items in a list that is created empty and grows through add.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class FavoriteList {

    public List<FavoriteListItem> favoritelist_items;

    public FavoriteList() {
        favoritelist_items = new ArrayList<FavoriteListItem>();
    }

    /**
     * Skips null items without complaint; duplicates are kept, and the list keeps insertion order.
     */
    public void add(FavoriteListItem item) {
        if(item != null) {
            favoritelist_items.add(item);
        }
    }
}
