package com.symerex.client.connect.core.media.playback.dailymotion;

/**
 * DailyMotion constants
 */
public class DMConstants
{
    /**
     * Compared with the playable params' media class in DailyMotionPlayer.play; any other class is
     * refused as not Dailymotion content.
     */
    public static final String MEDIA_CLASS_DAILY_MOTION = "dailymotion";

    /**
     *  URI scheme of the event callbacks sent by the dailymotion embed player.
     */
    public static final String DM_EVENT = "dmevent";
    /**
     * Event names are matched after lower-casing the incoming name, so each value here must stay
     * lower case or its switch case never fires.
     */
    public static final String DM_EVENT_STARTED = "started";
    public static final String DM_EVENT_STOPPED = "stopped";
    public static final String DM_EVENT_PLAYING = "playing";
    /**
     * Doubles as the player API command sent by DMPlaybackInstance.pause, so the event name and
     * the command must stay the same string.
     */
    public static final String DM_EVENT_PAUSE = "pause";
    public static final String DM_EVENT_END = "end";
    public static final String DM_EVENT_AD_START = "ad_start";
    public static final String DM_EVENT_AD_END = "ad_end";
    public static final String DM_EVENT_AD_PLAY = "ad_play";
    public static final String DM_EVENT_AD_PAUSE = "ad_pause";
    public static final String DM_EVENT_AD_TIME_UPDATE = "ad_timeupdate";
    public static final String DM_EVENT_VIDEO_END = "video_end";
    public static final String DM_EVENT_TIME_UPDATE = "timeupdate";
    public static final String DM_EVENT_DURATION_CHANGE = "durationchange";
    public static final String DM_EVENT_ERROR = "error";
    /**
     * Handled before the event switch: on this event the state machine sends the play command
     * instead of forwarding it.
     */
    public static final String DM_EVENT_API_READY = "apiready";
    public static final String DM_EVENT_WAITING = "waiting";

    /**
     * DailyMotion Player Playback API commands
     */
    public static final String DM_PLAY = "play";

    /** The time of a progress report request. */
    public static final String DM_TIME = "time";

    /** The duration of the video. */
    public static final String DM_DURATION = "duration";

    /** Error properties retrieved in DM_EVENT_ERROR */
    public static final String DM_ERROR_CODE = "code";
    /**
     * Read from the query of the error URL; a missing parameter yields null, which then reaches
     * the error alert and analytics.
     */
    public static final String DM_ERROR_MESSAGE = "message";
    public static final String DM_ERROR_TITLE = "title";

    /***
     * User agent appended string
     */
    public static final String DM_EXTRA_UA = "; DailymotionEmbedSDK 1.0" ;

    /**
     * Embed player URL format
     */
    public static final String DM_EMBED_URL = "https://www.dailymotion.com/embed/video/%s?" +
             "html=1&fullscreen=%s&app=%s&api=location&start=%s&controls=false&endscreen-enable=false&sharing-enable=false&ui" +
             "-logo=false&ui-start_screen_info=false" ;


}
