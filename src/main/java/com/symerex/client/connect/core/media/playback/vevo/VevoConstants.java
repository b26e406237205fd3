package com.symerex.client.connect.core.media.playback.vevo;

/**
 * Constants used for Vevo player.
 */
public class VevoConstants {
    /**
     * Query parameter names read from the error URI in VevoPlayer.createErrorBuilder.
     */
    public static final String VEVO_ERROR_CODE = "code";
    public static final String VEVO_ERROR_MESSAGE = "message";
}
