/*
 * Fills media fields from the playback parameters, the media log and the closed-caption manager's
 * current state. Language, DRM type and DRM version are fixed constants, not read from any input.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.symerex.client.connect.core.media.ClosedCaptionManager;
import com.symerex.client.media.PlayableParams;
import com.symerex.client.media.log.MediaLog;

/**
 * Media info:
 *  CCEnabled
 *  CCLanguage
 *  SKUID
 *  MediaQuality
 *  MediaAspectRatio
 *  DRMType
 *  DRMVersion
 *  MediaQualityURL
 */
public class MediaInfo {

    public String CCEnabled = "";
    public String CCLanguage = "";
    public String SKUID = "";
    public String MediaQuality = "";
    public String MediaAspectRatio = "";
    public String DRMType = "";
    public String DRMVersion = "";
    public String MediaQualityURL = "";

    public void update(PlayableParams playableParams, MediaLog mediaLog) {
        CCEnabled = ClosedCaptionManager.getInstance().getClosedCaptionState().toString();
        CCLanguage = "English";
        SKUID = playableParams.getSkuID();
        // Quality is SD only when the aspect ratio equals 4x3, ignoring case; 16x9, any other
        // value, or null all give HD.
        MediaQuality = "4x3".equalsIgnoreCase(playableParams.getMediaAspectRatio()) ? "SD" : "HD";
        MediaAspectRatio = playableParams.getMediaAspectRatio();
        DRMType = "MOBIDRM";
        DRMVersion = "2.2";
        MediaQualityURL = mediaLog.getUrl();
    }

}
