/*
 * Plain mutable holder for player settings. The hardware decoding and background audio flags
 * default to false, DRM options default to null, and the media policy string is reached only
 * through its accessors.
 */
package com.symerex.client.mediaengine;

public class PlayerOptions {
    public                      boolean HW_DECODING             = false;
    public                      boolean ALLOW_BACKGROUND_AUDIO  = false;
    public                      DRMOptions DRM_OPTIONS          = null;
    private String                 mMediaPolicyJ                = null;

    public String GetMediaPolicy() {
        return this.mMediaPolicyJ;
    }

    public void SetMediaPolicy( String mediaPolicyJ ) {
        this.mMediaPolicyJ = mediaPolicyJ;
    }
}
