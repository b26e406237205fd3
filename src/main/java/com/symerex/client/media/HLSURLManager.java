/*
 * Mirrors DashURLManager for HLS5 transport, with the DRM template off and its own live, VOD and
 * recording preference keys; MediaManager.getURLForParams selects it only when the player type is
 * HLS_EXO.
 */
package com.symerex.client.media;

import com.symerex.client.media.constants.MediaConstants;

class HLSURLManager extends URLManager {

    HLSURLManager() {
        super( MediaConstants.MEDIA_TRANSPORT.HLS5 ) ;
        setUseDrmTemplate(false);
    }

    /**
     * Each key carries an HLS marker, so none of them collides with the DASH manager's keys.
     */
    private final String SHARED_PREF_URL_TEMPLATE_LIVE = "SHARED_PREF_HLS_URL_TEMPLATE_LIVE";

    @Override
    String getLiveSharedPrefKey() {
    	return SHARED_PREF_URL_TEMPLATE_LIVE ;
    }

    private final String SHARED_PREF_URL_TEMPLATE_VOD = "SHARED_PREF_HLS_URL_TEMPLATE_VOD";

    @Override
    String getVodSharedPrefKey() {
    	return SHARED_PREF_URL_TEMPLATE_VOD;
    }

    private final String SHARED_PREF_URL_TEMPLATE_RECORDING = "SHARED_HLS_PREF_URL_TEMPLATE_RECORDING";

    @Override
    String getRecordingSharedPrefKey() {
    	return SHARED_PREF_URL_TEMPLATE_RECORDING;
    }

}
