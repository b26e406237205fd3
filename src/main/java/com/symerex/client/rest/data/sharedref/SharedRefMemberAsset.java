/*
 * Wraps one member asset, which holds a program entry and a video-on-demand entry; both fields
 * start null.
 */
package com.symerex.client.rest.data.sharedref;

import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.VideoOnDemandData;

public class SharedRefMemberAsset {
    public Asset asset;

    public class Asset {
        public ProgramData program;
        public VideoOnDemandData vod;
    }
}
