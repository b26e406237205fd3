/*
 * Holds a reference id and type for a favorite to be sent.
 */
package com.symerex.client.rest.data;

public class FavoriteListItemPostData {

    /**
     * Both fields start empty; the two-argument form stores its values unchanged, nulls included.
     */
    public FavoriteListItemPostData() {
        this.ref_id = "";
        this.ref_type = "";
    }

    public FavoriteListItemPostData(String ref_id, String ref_type) {
        this.ref_id = ref_id;
        this.ref_type = ref_type;
    }

    public String ref_id;
    public String ref_type;

}
