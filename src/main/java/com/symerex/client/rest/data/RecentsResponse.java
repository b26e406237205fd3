/*
 * A single public list field with no default, so readers must handle null.
 */
package com.symerex.client.rest.data;

import java.util.List;

/**
 * Recently watched items. recentlist_items stays null when the response carries no list.
 */
public class RecentsResponse {
    public List<RecentsListItem> recentlist_items;
}
