package com.symerex.client.connect.core.media;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;

/**
 * This class will support device audio volume control through volume keys
 * and volume slider.
 *
 */
public class AudioManager {

    public static int MUTE_VALUE = 0;

    /**
     * How many different volume levels there are.
     */
    private static int TOTAL_VOLUME_INCREMENTS = ((android.media.AudioManager) AppManager.getContext().getSystemService(
            Context.AUDIO_SERVICE)).getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC) + 1 - MUTE_VALUE;

    /**
     * AudioManager object to use Android's audio control.
     */
    private static android.media.AudioManager mAudioManager;

    /**
     * Singleton instance.
     */
    private static AudioManager mInstance;

    private int mMaxVolume;

    private int mCurrentVolume;

    /**
     * Calculated in relation to total steps from steps.
     * Defines maximum device volume for each step.
     */
    private int[] volumeLevels;

    private int current_volume_index;

    /**
     * Private constructor.
     *
     * @param context
     */
    private AudioManager(Context context) {

        mAudioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);

        initVolumeLevels();
        syncVolumeIndex();
    }

    /**
     * Returns singleton instance.
     *
     * @param context
     */
    public static synchronized AudioManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AudioManager(context);
        }
        return mInstance;
    }

    /**
     * Change the default volume increments.
     *
     * @param totalVolumeIncrements
     */
    public static void setVolumeIncrements(int totalVolumeIncrements) {
        // Takes effect only for an instance not yet built, because the level table is filled once
        // in the constructor. Values below 2 break initVolumeLevels: 1 divides by zero and gives a
        // NaN step.
        TOTAL_VOLUME_INCREMENTS = totalVolumeIncrements;
    }

    /**
     * Spreads the device range evenly over the steps, rounding each. Example: maximum 15 with 6
     * steps gives a step of 3.0 and levels 0, 3, 6, 9, 12, 15. Entry 0 is always 0 and the last
     * entry is always the maximum.
     */
    private void initVolumeLevels() {
        volumeLevels = new int[TOTAL_VOLUME_INCREMENTS];
        float diff = mMaxVolume / (float) (TOTAL_VOLUME_INCREMENTS - 1);
        for (int i = 0; i < TOTAL_VOLUME_INCREMENTS; i++) {
            volumeLevels[i] = Math.round(i * diff);
        }
    }

    /**
     * Picks the lowest step whose level is at or above the stream volume, so a volume between two
     * levels rounds up. With levels 0, 3, 6 and volume 4 the index becomes 2. The loop stops at
     * the last step, so the index never runs past the table.
     */
    public void syncVolumeIndex() {

        mCurrentVolume = mAudioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);

        // set current volume level
        for (current_volume_index = 0; current_volume_index < TOTAL_VOLUME_INCREMENTS - 1; current_volume_index++) {
            if (mCurrentVolume <= volumeLevels[current_volume_index]) {
                break;
            }
        }
    }

    /**
     * Current volume level.
     */
    public int getCurrentVolumeLevel() {
        return volumeLevels[current_volume_index];
    }

    /**
     * Increase volume up until all volume increments have been consumed
     */
    public void setVolumeUp() {
        if (current_volume_index < TOTAL_VOLUME_INCREMENTS - 1) {
            current_volume_index++;
        }
        // Always writes the volume, even at the top step, so the system volume UI is shown on
        // every key press.
        setVolume(getCurrentVolumeLevel(), true);
    }

    /**
     * Decrease volume until current volume is at the mute threshold.
     */
    public void setVolumeDown() {
        if (current_volume_index > 0) {
            current_volume_index--;
        }
        setVolume(getCurrentVolumeLevel(), true);
    }

    private void setVolume(int val, boolean showUI) {
        mAudioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,
                val, showUI ? android.media.AudioManager.FLAG_SHOW_UI : 0);
    }

    /**
     * Either mute or unmute audio.
     *
     * @param enable true to mute audio, false to unmute.
     */
    public void setMute(boolean enable) {
        setMute(enable, true);
    }

    public void setMute(boolean enable, boolean showUI) {
        // Unmuting restores the volume of the current step, not the exact volume held before
        // muting.
        setVolume(enable ? MUTE_VALUE : getCurrentVolumeLevel(), showUI);
    }

    public boolean isMute() {
        return mAudioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) == MUTE_VALUE;
    }
}
