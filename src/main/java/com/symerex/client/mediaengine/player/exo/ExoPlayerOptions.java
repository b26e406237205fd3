/*
 * Player options that default to hardware decoding on and the secure video decoder not disabled,
 * optionally holding DRM options given at construction.
 */
package com.symerex.client.mediaengine.player.exo;

import com.symerex.client.mediaengine.DRMOptions;
import com.symerex.client.mediaengine.PlayerOptions;

public class ExoPlayerOptions extends PlayerOptions
{
	public ExoPlayerOptions()
	{
		super();
		HW_DECODING = true;
		mDisableSecureVideoDecoder = false;
	}

    /**
     * Without an explicit super() call, Java still runs the superclass no-argument constructor
     * before these assignments.
     */
    public ExoPlayerOptions(DRMOptions drmOpts)
    {
        DRM_OPTIONS = drmOpts;
        HW_DECODING = true;
        mDisableSecureVideoDecoder = false;
    }

    public Boolean getDisableSecureVideoDecoder() {
        return mDisableSecureVideoDecoder;
    }

    public void setDisableSecureVideoDecoder(Boolean disableSecureVideoDecoder) {
        this.mDisableSecureVideoDecoder = disableSecureVideoDecoder;
    }

    private Boolean mDisableSecureVideoDecoder = false;
}
