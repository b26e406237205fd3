package com.symerex.client.connect.core.media.maitai.data;

/**
 * Stores self data returned in response for Mai Tai calls.
 */
public class MaiTaiSelf {
    /**
     * Empty by default, so a missing self link reads as an empty string.
     */
    public String href = "";
}
