package com.symerex.client.connect.core.media.maitai.data;

/**
 * Stores heartbeat data returned in response for Mai Tai calls.
 */
public class MaiTaiHeartbeat {
    /**
     * Defaults to an empty string so a response without this field leaves it empty rather than
     * null.
     */
    public String href = "";
    public String templated = "";
}
