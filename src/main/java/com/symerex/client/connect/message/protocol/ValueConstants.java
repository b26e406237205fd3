package com.symerex.client.connect.message.protocol;

/**
 * Defines the constants used in standard message communications.
 */
@SuppressWarnings({ "checkstyle:visibilitymodifier", "PMD.BooleanGetMethodName",
    "PMD.ShortVariable", "PMD.LongVariable", "PMD.BeanMembersShouldSerialize",
    "PMD.ConfusingTernary", "PMD.BooleanGetMethodName", "PMD.FieldNamingConventions"})
public class ValueConstants {

    // Volume steps are sent as values at the top of the unsigned 16-bit range, 0xFFFF for up and
    // 0xFFFE for down.
    public static final int VOLUME_UP = 0xFFFF;
    public static final int VOLUME_DOWN = 0xFFFE;

    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";
    public static final String PENDING = "pending";
    public static final String UNKNOWN = "unknown";

    public static final String SET_PROGRAM_NAME = "set_program_name";
    public static final String RECV_ACK = "recv_ack";
    public static final String DISPLAY_INFO = "display_info";
    public static final String RECONNECTED = "reconnectedNotification";
    public static final String PLAYBACK_INTERRUPTED = "interrupted";
    public static final String SET_VIDEO_DIAGNOSTIC = "set_video_diagnostic";

    public static final String USER_PAUSE = "user_pause";

    public enum MediaEvent {
        // Media is over.
        EOM("eom"),

        // Started to play the Media content.
        STARTED("started"),

        // Resumed playing the Media content.
        PLAYING("playing"),

        // Paused playing the Media content.
        PAUSED("paused"),

        // Stopped playing the Media content.
        STOPPED("stopped"),


        // Player audio has been switched to mute.
        MUTED("muted"),

        // Player audio has been switched to un-mute.
        UNMUTED("unmuted"),

        // Player content is buffering.
        BUFFERING("buffering"),

        // TV off or HDMI not set.
        TV_OFF_OR_HDMI_NOT_SET("tv_off_or_hdmi_not_set"),

        // There was an error in processing the media.
        ERROR("error");

        private String event;

        MediaEvent(final String event) {
            this.event = event;
        }

        /**
         * Returns the lowercase wire string, not the enum name, so EOM gives "eom".
         */
        public final String valueOf() {
            return event;
        }

        /**
         * Matching ignores case, so "Paused" and "PAUSED" both give PAUSED. Null or an unmatched
         * string throws IllegalArgumentException rather than returning null.
         */
        public static MediaEvent fromString(final String text) {
            if (text != null) {
                for (final MediaEvent evnt : MediaEvent.values()) {
                    if (text.equalsIgnoreCase(evnt.event)) {
                        return evnt;
                    }
                }
            }
            throw new IllegalArgumentException("Not a media event: " + text);
        }
    }

    //avoid creating object of this class
    private ValueConstants() {}

    // Status codes
    public static int OK                       = 200;
    // These codes are public, static and not final, so any caller can reassign them at runtime.
    // Their values follow the HTTP status code numbers.
    public static int CREATED                  = 201;
    public static int ACCEPTED                 = 202;
    public static int BAD_REQUEST              = 400;
    public static int UNAUTHORIZED             = 401;
    public static int FORBIDDEN                = 403;
    public static int NOT_FOUND                = 404;
    public static int REQUEST_TIMEOUT          = 408;
    public static int INTERNAL_SERVER_ERROR    = 500;
    public static int NOT_IMPLEMENTED          = 501;
    public static int SERVICE_UNAVAILABLE      = 503;
    public static int GATEWAY_TIMEOUT          = 504;
}
