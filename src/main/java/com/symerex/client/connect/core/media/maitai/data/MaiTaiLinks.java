package com.symerex.client.connect.core.media.maitai.data;

/**
 * Stores links data returned in response for Mai Tai calls.
 */
public class MaiTaiLinks {
    /**
     * Both nested objects are created up front, so readers can chain through links without null
     * checks when the response omits them.
     */
    public MaiTaiSelf self = new MaiTaiSelf();
    public MaiTaiHeartbeat heartbeat = new MaiTaiHeartbeat();
}
