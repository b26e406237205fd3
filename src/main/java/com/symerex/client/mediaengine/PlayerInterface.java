/*
 * Contract for a media player covering playback control, seeking and timing, caption selection,
 * state and option queries, and access-token updates. Failures surface as MediaException, and play
 * receives the media URL together with the VideoView whose surface shows the video.
 */
package com.symerex.client.mediaengine;

public interface PlayerInterface {
    String[] availableCaptionLanguages() throws MediaException;
    void disableCaptions() throws MediaException;
    void enableCaptions(CaptionOptions captionOptions) throws MediaException;

    long getDuration() throws MediaException;
    long getPosition() throws MediaException;
    void seek(long timeInMs) throws MediaException;

    PlayerState queryState();
    PlayerOptions queryPlayerOptions();
    int QueryDecoding();
    void pause() throws MediaException;
    void play(String url, VideoView videoView) throws MediaException;
    void resume() throws MediaException;
    void setAudioVolume(float gain);
    void setVideoView(VideoView videoView) throws MediaException;
    void stop() throws MediaException;
    void updateAccessToken(String newAccessToken);
}
