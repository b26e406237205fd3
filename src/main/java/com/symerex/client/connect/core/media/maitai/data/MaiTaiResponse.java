package com.symerex.client.connect.core.media.maitai.data;

/**
 * Stores response data returned in response to Mai Tai calls.
 */
public class MaiTaiResponse {
    /**
     * Unlike the other response fields this one has no default and stays null until assigned.
     */
    public MaiTaiResponseData maiTaiResponseData;
}
