/*
 * Configures a URLManager for DASH transport with the DRM template switched off, and supplies its
 * own live, VOD and recording preference key names; MediaManager.getURLForParams picks it for
 * every player type except HLS_EXO.
 */
package com.symerex.client.media;

import com.symerex.client.media.constants.MediaConstants;

/**
 * Provides DASH URL construction.
 * 
 */
class DashURLManager extends URLManager {
    
	public DashURLManager() {
		super( MediaConstants.MEDIA_TRANSPORT.DASH ) ;
		setUseDrmTemplate(false);
	}

    /**
     * These key strings differ from HLSURLManager's, so the two managers never share a key.
     */
    private final String SHARED_PREF_URL_TEMPLATE_LIVE = "SHARED_PREF_URL_TEMPLATE_LIVE";
    
    @Override
    String getLiveSharedPrefKey() { 
    	return SHARED_PREF_URL_TEMPLATE_LIVE ;
    }
    
    private final String SHARED_PREF_URL_TEMPLATE_VOD = "SHARED_PREF_URL_TEMPLATE_VOD";
    
    @Override
    String getVodSharedPrefKey() { 
    	return SHARED_PREF_URL_TEMPLATE_VOD ;
    }

    private final String SHARED_PREF_URL_TEMPLATE_RECORDING = "SHARED_PREF_URL_TEMPLATE_RECORDING" ;
    
    @Override
    String getRecordingSharedPrefKey() {
    	return SHARED_PREF_URL_TEMPLATE_RECORDING ;
    }


}
