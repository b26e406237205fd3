/*
 * Request half of an all-experiences exchange, carrying an application string that defaults to
 * empty.
 */
package com.symerex.client.connect.core.media.localnow.data;

public class AllExpRequest {
    public String application = "";
}
