/*
 * Changes only the audio step of DefaultTrackSelector; video and other track types go through the
 * superclass with the factory given when it was built. The audio scan walks groups and tracks in
 * manifest order and stops at the first match, so track order, not quality, decides between tracks
 * that pass.
 */
package com.symerex.client.mediaengine.player.exo2;

import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * Track selector that picks video adaptively through the given factory and audio by the audio
 * limits of the media policy: the first audio track within the sample rate and channel limits
 * whose codec is allowed. When no track passes, the default audio choice is kept.
 */
public class MobiDefaultTrackSelector extends DefaultTrackSelector {

    /**
     * Audio limits. Integer.MAX_VALUE means no limit; a null codec list allows every codec.
     */
    public static final class AudioParams {
        public final int maxSampleRate;
        public final int maxChannels;
        /**
         * Matched with String.contains against the format's codecs string, so "mp4a.40.2,ac-3"
         * admits a track whose codecs is "ac-3".
         */
        public final String allowedCodecs;

        public AudioParams(int maxSampleRate, int maxChannels, String allowedCodecs) {
            this.maxSampleRate = maxSampleRate;
            this.maxChannels = maxChannels;
            this.allowedCodecs = allowedCodecs;
        }
    }

    /**
     * Null skips the audio filter and leaves the choice to the superclass.
     */
    private final AudioParams mAudioParams;

    /**
     * Selections are reported through the player's onTracksChanged, so nothing is posted on the
     * event handler.
     */
    public MobiDefaultTrackSelector(Handler eventHandler, TrackSelection.Factory adaptiveVideoTrackSelectionFactory,
                                    AudioParams audioParams) {
        super(adaptiveVideoTrackSelectionFactory);
        mAudioParams = audioParams;
    }

    @Override
    protected TrackSelection selectAudioTrack(TrackGroupArray groups) {
        if (mAudioParams != null) {
            for (int g = 0; g < groups.length; g++) {
                TrackGroup group = groups.get(g);
                for (int t = 0; t < group.length; t++) {
                    // Example: limits of 48000 Hz and 2 channels turn down a 6-channel track but
                    // take a stereo 44100 Hz one.
                    Format format = group.getFormat(t);
                    // Unknown values (Format.NO_VALUE) pass the limits; a codec must be named to
                    // pass a codec list.
                    if (format.sampleRate <= mAudioParams.maxSampleRate
                            && format.channelCount <= mAudioParams.maxChannels
                            && (mAudioParams.allowedCodecs == null
                                || (format.codecs != null && mAudioParams.allowedCodecs.contains(format.codecs)))) {
                        // A fixed selection of that one track, so audio never adapts between
                        // tracks.
                        return new FixedTrackSelection(group, t);
                    }
                }
            }
        }
        // Reached with null params, with no groups, or when every audio track fails the limits.
        return super.selectAudioTrack(groups);
    }
}
