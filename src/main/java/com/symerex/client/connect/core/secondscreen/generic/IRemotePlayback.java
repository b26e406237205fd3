package com.symerex.client.connect.core.secondscreen.generic;

import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;

/**
 * Represents the equivalent functionality of a remote playback session. i.e chromecast casting
 * session
 */
public interface IRemotePlayback
{
    /**
     * Outcome arrives through the callback: onOpened, onError with a code and body, or onClosed.
     */
    void connect(RemotePlaybackConnectionCallback callback);

    void close();

    /**
     * Returns whether the remote playback session is open.
     */
    boolean isOpen();

    void showDisplayInfo();

    void setProgramName(String programName);

    /**
     * Live playback entry point taking a channel and program; successRunnable is run by the
     * implementation once playback is accepted.
     */
    void play(String streamUrl, final Channel selectedChannelItem, final Program selectedProgramItem,
          int streamPlaybackPosition, final Runnable successRunnable);

    // REMOTE CONTROLS
    // ================
    /**
     * Starts the playback of the current player.
     */
    void resume(PlaybackResultCallback callback);

    /**
     * Pauses the video that is playing.
     */
    void pause(PlaybackResultCallback callback);

    /**
     * Stops the playback of the current player.
     */
    void stop(PlaybackResultCallback callback);

    /**
     * Mutes the value through UI.
     */
    void setMute(boolean setToMute, PlaybackResultCallback callback);

    /**
     * Volume up.
     */
    void volumeUp(PlaybackResultCallback callback);

    /**
     * Volume down.
     */
    void volumeDown(PlaybackResultCallback callback);

    /**
     * Seek to position in player.
     *
     * @param position, in seconds, to place the seek position.
     */
    void seek(int position, PlaybackResultCallback callback);

    void setVideoDiagnostic(boolean doDiagnostics);

    void changeServerRequest(String appID, String authDeviceID, String serverUrl, String portNumber);


    /**
     * Callbacks for the lifecycle of the session opened by connect.
     */
    interface RemotePlaybackConnectionCallback
    {
        void onOpened();

        void onError(String errorCode, String errorBody);

        void onClosed();
    }

    /**
     * Represents a callback that is returned by an asynchronous
     * operation. Access status of return type, error code/msg, etc
     */
    public interface PlaybackResultCallback
    {
        /**
         * Remote commands report only success or failure, with no detail about the cause.
         */
        public enum GenericStatusResult { SUCCESS, FAILURE }
        public void callback(GenericStatusResult result);
    }


    // STATUS
    // ===============
    /**
     * Retrieves the player metadata for the player; the callback receives a RemotePlayerMetadata
     * object describing the current status of the remote player.
     */
    void getMetadata(GetRemotePlayerMetadataCallback callback);
    /**
     * Retrieve the player state; state is defined as what is it doing. The callback receives
     * the RemotePlayerState that describes what state the current player is in.
     */
    void getRemotePlayerState(GetRemotePlayerStateCallback callback);
    /**
     * Retrieves if the device is muted or not; the callback receives true if the current device
     * volume is muted, false otherwise.
     */
    void getMute(GetMuteCallback callback);
    /**
     * Retrieves the current volume of the player; the callback receives a float value from 0-1
     * representing the current volume of the player, where a value of 0 is mute and a value of
     * 1 is full.
     */
    void getVolume(GetVolumeCallback callback);

    /**
     * Each status query answers asynchronously through its own single-method callback rather than
     * a return value.
     */
    interface GetRemotePlayerMetadataCallback
    {
        void callback(RemotePlayerMetadata metaData);
    }

    interface GetRemotePlayerStateCallback
    {
        void callback(RemotePlayerState state);
    }

    interface GetMuteCallback
    {
        void callback(boolean muted);
    }

    interface GetVolumeCallback
    {
        void callback(float volume);
    }

    /**
     * Result of applying closed caption settings is reported through the callback.
     */
    public void setCCSettings(PlaybackResultCallback callback);




    // AUTHENTICATION
    // ==============
    void sendAuthRequest(String deviceID, onAuthCompletedCallback callback);

    /**
     * Synchronous check, unlike sendAuthRequest, whose result comes later through
     * onAuthCompletedCallback.
     */
    boolean isAuthenticated();

    public void sendAuthFailureNotification(int errorCode);

    public void sendReconnectedNotification();

    interface onAuthCompletedCallback
    {
        /**
         * On failure errorMsg carries the reason; deviceNickname is meaningful when authSuccessful
         * is true.
         */
        void callback(boolean authSuccessful, String deviceNickname, String errorMsg);
    }


    String getID();
    String getName();
    String getAuthID();
    /**
     * On-demand overload of play, taking a file item and its series instead of a live channel and
     * program.
     */
    public void play(String streamUrl, final OnDemandItem selectedFileItem,
                     final SeriesItem selectedSeries, int streamPlaybackPosition,
                     final Runnable successRunnable);
}
