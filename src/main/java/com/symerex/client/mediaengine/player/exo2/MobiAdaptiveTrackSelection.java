/*
 * Chooses which track of a group to play from a bandwidth estimate, the buffer level and limits
 * read from an optional EXO2Runnable. determineIdealSelectedIndex picks the highest-bitrate track
 * that fits a fraction of the estimated bandwidth and passes checkAVConstraints.
 * updateSelectedTrack then keeps the current track when switching up with too little buffer or
 * switching down with plenty. evaluateQueueSize decides how many queued chunks to keep when a
 * better track is available. When present, the runnable receives the ideal format on each update
 * and supplies caps on bitrate, size, codecs, variants and audio; without it every format passes.
 */
package com.symerex.client.mediaengine.player.exo2;

import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.List;

/**
 * A bandwidth based adaptive {@link TrackSelection}, whose selected track is updated to be the one
 * of highest quality given the current network conditions and the state of the buffer.
 */
public class MobiAdaptiveTrackSelection extends BaseTrackSelection {

  /** Factory for {@link MobiAdaptiveTrackSelection} instances. */
  public static final class Factory implements TrackSelection.Factory {

    private final BandwidthMeter bandwidthMeter;
    private final int maxInitialBitrate;
    private final int minDurationForQualityIncreaseMs;
    private final int maxDurationForQualityDecreaseMs;
    private final int minDurationToRetainAfterDiscardMs;
    private final float bandwidthFraction;
    /**
     * Handed unchanged to every selection this factory creates; null means no codec or size limits
     * apply.
     */
    private EXO2Runnable mExo2runnable = null;

    public Factory(BandwidthMeter bandwidthMeter) {
      this(bandwidthMeter, DEFAULT_MAX_INITIAL_BITRATE,
          DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
          DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
          DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS, DEFAULT_BANDWIDTH_FRACTION, null);
    }

    public Factory(BandwidthMeter bandwidthMeter, EXO2Runnable exo2) {
        this(bandwidthMeter, DEFAULT_MAX_INITIAL_BITRATE,
            DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
            DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
            DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS, DEFAULT_BANDWIDTH_FRACTION, exo2);
      }

    public Factory(BandwidthMeter bandwidthMeter, int maxInitialBitrate,
        int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
        int minDurationToRetainAfterDiscardMs, float bandwidthFraction, EXO2Runnable exo2) {
      this.bandwidthMeter = bandwidthMeter;
      this.maxInitialBitrate = maxInitialBitrate;
      this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
      this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
      this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
      this.bandwidthFraction = bandwidthFraction;
      this.mExo2runnable = exo2;
    }

    @Override
    public final MobiAdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
      return new MobiAdaptiveTrackSelection(group, tracks, bandwidthMeter, maxInitialBitrate,
          minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs,
          minDurationToRetainAfterDiscardMs, bandwidthFraction, mExo2runnable);
    }

  }

  /**
   * Bitrate budget used while the bandwidth meter has no estimate yet, so the first pick is the
   * best track at or below 800,000 that passes the constraints.
   */
  public static final int DEFAULT_MAX_INITIAL_BITRATE = 800000;
  public static final int DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS = 10000;
  public static final int DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS = 25000;
  public static final int DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 25000;
  /**
   * Share of the estimate treated as usable: an estimate of 2,000,000 gives a budget of 1,500,000.
   */
  public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;

  private final BandwidthMeter bandwidthMeter;
  private final int maxInitialBitrate;
  /**
   * Kept in microseconds to compare directly with buffered durations, so the default 10000 ms
   * becomes 10,000,000.
   */
  private final long minDurationForQualityIncreaseUs;
  private final long maxDurationForQualityDecreaseUs;
  private final long minDurationToRetainAfterDiscardUs;
  private final float bandwidthFraction;
  /**
   * Index into this selection's sorted tracks, from 0 to length - 1.
   */
  private int selectedIndex;
  /**
   * Starts as initial and becomes adaptive after the first actual switch; later updates that keep
   * the same track do not set it back.
   */
  private int reason;
  private EXO2Runnable exo2Runnable = null;

  /**
   * @param group The {@link TrackGroup}.
   * @param tracks The indices of the selected tracks in the track group.
   * @param bandwidthMeter Provides an estimate of the currently available bandwidth.
   */
  public MobiAdaptiveTrackSelection(TrackGroup group, int[] tracks,
      BandwidthMeter bandwidthMeter) {
    this(group, tracks, bandwidthMeter, DEFAULT_MAX_INITIAL_BITRATE,
        DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS, DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
        DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS, DEFAULT_BANDWIDTH_FRACTION, null);
  }

  public MobiAdaptiveTrackSelection(TrackGroup group, int[] tracks,
      BandwidthMeter bandwidthMeter, int maxInitialBitrate, long minDurationForQualityIncreaseMs,
      long maxDurationForQualityDecreaseMs, long minDurationToRetainAfterDiscardMs,
      float bandwidthFraction, EXO2Runnable runnable) {
      super(group, tracks);
    this.bandwidthMeter = bandwidthMeter;
    this.maxInitialBitrate = maxInitialBitrate;
    this.minDurationForQualityIncreaseUs = minDurationForQualityIncreaseMs * 1000L;
    this.maxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseMs * 1000L;
    this.minDurationToRetainAfterDiscardUs = minDurationToRetainAfterDiscardMs * 1000L;
    this.bandwidthFraction = bandwidthFraction;
    exo2Runnable = runnable;
    // Long.MIN_VALUE makes determineIdealSelectedIndex skip the blacklist check, since no time is
    // available at construction.
    selectedIndex = determineIdealSelectedIndex(Long.MIN_VALUE);
    reason = C.SELECTION_REASON_INITIAL;
  }

  @Override
  public void updateSelectedTrack(long bufferedDurationUs) {
    long nowMs = SystemClock.elapsedRealtime();

    // Stash the current selection, then make a new one.
    int currentSelectedIndex = selectedIndex;
    Format currentFormat = getSelectedFormat();
    selectedIndex = determineIdealSelectedIndex(nowMs);
    Format selectedFormat = getFormat(selectedIndex);
    // The runnable gets the ideal format before any deferral below, so the reported format can
    // differ from the track actually kept.
    if (exo2Runnable != null) {
      exo2Runnable.setMediaStats(selectedFormat);
    }
    // There is no deferral when there is no current format or the current track is blacklisted.
    if (currentFormat != null && !isBlacklisted(currentSelectedIndex, nowMs)) {
      // Example with the defaults: playing 1 Mbps, an ideal 2 Mbps track with 6 s buffered stays
      // at 1 Mbps because 6 s is under 10 s; an ideal 500 kbps track with 30 s buffered also
      // stays, because 30 s is at least 25 s.
      if (selectedFormat.bitrate > currentFormat.bitrate
          && bufferedDurationUs < minDurationForQualityIncreaseUs) {
        // The selected track is a higher quality, but we have insufficient buffer to safely switch
        // up. Defer switching up for now.
        selectedIndex = currentSelectedIndex;
      } else if (selectedFormat.bitrate < currentFormat.bitrate
          && bufferedDurationUs >= maxDurationForQualityDecreaseUs) {
        // The selected track is a lower quality, but we have sufficient buffer to defer switching
        // down for now.
        selectedIndex = currentSelectedIndex;
      }
    }
    // If we adapted, update the trigger.
    if (selectedIndex != currentSelectedIndex) {
      reason = C.SELECTION_REASON_ADAPTIVE;
    }
  }

  @Override
  public int getSelectedIndex() {
    return selectedIndex;
  }

  @Override
  public int getSelectionReason() {
    return reason;
  }

  @Override
  public Object getSelectionData() {
    return null;
  }

  @Override
  public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
    // With an empty queue the retained size is 0.
    if (queue.isEmpty()) {
      return 0;
    }
    int queueSize = queue.size();
    // The buffer is measured to the end of the last queued chunk: an end at 40 s with playback at
    // 10 s gives 30 s, which reaches the 25 s floor and allows a discard.
    long bufferedDurationUs = queue.get(queueSize - 1).endTimeUs - playbackPositionUs;
    if (bufferedDurationUs < minDurationToRetainAfterDiscardUs) {
      // The buffered duration is less than the minimum.
      return queueSize;
    }
    int idealSelectedIndex = determineIdealSelectedIndex(SystemClock.elapsedRealtime());
    Format idealFormat = getFormat(idealSelectedIndex);
    // Discard from the first SD chunk beyond minDurationToRetainAfterDiscardUs whose resolution and
    // bitrate are both lower than the ideal track.
    for (int i = 0; i < queueSize; i++) {
      MediaChunk chunk = queue.get(i);
      long durationBeforeThisChunkUs = chunk.startTimeUs - playbackPositionUs;
      // Returning i keeps chunks 0 to i-1. For example, with the ideal track at 720p and 3 Mbps, a
      // 480p 1 Mbps chunk starting 26 s ahead is the first one discarded, while any chunk starting
      // within 25 s is kept whatever its quality.
      if (durationBeforeThisChunkUs >= minDurationToRetainAfterDiscardUs
          && chunk.trackFormat.bitrate < idealFormat.bitrate
          && chunk.trackFormat.height < idealFormat.height && chunk.trackFormat.height < 720
          && chunk.trackFormat.width < 1280) {
        return i;
      }
    }
    return queueSize;
  }

  /**
   * BaseTrackSelection orders tracks by decreasing bitrate, so the first track within budget that
   * passes checkAVConstraints is the best fit; for example, tracks of 3, 1.5 and 0.6 Mbps with a 2
   * Mbps estimate give a 1.5 Mbps budget and index 1.
   */
  private int determineIdealSelectedIndex(long nowMs) {
    long bitrateEstimate = bandwidthMeter.getBitrateEstimate();
    long effectiveBitrate = bitrateEstimate == BandwidthMeter.NO_ESTIMATE
        ? maxInitialBitrate : (long) (bitrateEstimate * bandwidthFraction);
    int lowestBitrateNonBlacklistedIndex = 0;
    for (int i = 0; i < length; i++) {
      if (nowMs == Long.MIN_VALUE || !isBlacklisted(i, nowMs)) {
        Format format = getFormat(i);
        if (format.bitrate <= effectiveBitrate && checkAVConstraints(format))  {
          return i;
        } else {
          // Tracks that fail are remembered, so if none fits, the method returns the last
          // non-blacklisted track, which has the lowest bitrate, even when it fails the A/V
          // constraints; with every track blacklisted it returns 0.
          lowestBitrateNonBlacklistedIndex = i;
        }
      }
    }
    return lowestBitrateNonBlacklistedIndex;
  }
  
  private boolean isVideoCodecAllowed(String codec) {
      // A missing runnable or a null list allows every codec; otherwise the codec string must be
      // contained in the list.
      return (exo2Runnable != null &&  exo2Runnable.GetAllowedVideoCodecs() != null) ?  
              exo2Runnable.GetAllowedVideoCodecs().contains(codec) : true;
  }

  private boolean isVideoVariantAllowed(String variant) {
      return (exo2Runnable != null &&  exo2Runnable.GetAllowedVideoVariants() != null) ?  
	          exo2Runnable.GetAllowedVideoVariants().contains(variant) : true;
  }

  private boolean baselineUseCheck(String codec) {
	  // With baseline-only set, the codec string must contain ".42"; otherwise any codec passes.
	  return (exo2Runnable != null &&  exo2Runnable.GetUseBaselineOnly()) ?  
	          (codec.contains(".42")) : true;
  }
  
  private boolean isAudioCodecAllowed(String codec) {
      return (exo2Runnable != null &&  exo2Runnable.GetAllowedAudioCodecs() != null) ?  
              exo2Runnable.GetAllowedAudioCodecs().contains(codec) : true;
  }

  
  private boolean checkAVConstraints(Format format) {
	  boolean bOK = true;
      // Video formats are checked against the runnable's bitrate, width and height caps plus the
      // codec, variant (format id) and baseline rules; without a runnable each cap is
      // Integer.MAX_VALUE.
      if (format.sampleMimeType.startsWith(MimeTypes.BASE_TYPE_VIDEO)) {
		  // Prints one line per checked format to standard output, on every call of
		  // determineIdealSelectedIndex that reaches this track.
		  System.out.println("check video " + format.sampleMimeType+ " :" + format.id);
		  bOK = ((format.bitrate <= (exo2Runnable != null ? exo2Runnable.GetMaxBitrate() : Integer.MAX_VALUE)) &&
				 (format.width <= (exo2Runnable != null ? exo2Runnable.GetMaxVideoWidth(): Integer.MAX_VALUE)) &&
				 (format.height <= (exo2Runnable != null ? exo2Runnable.GetMaxVideoHeight(): Integer.MAX_VALUE)) &&
				 (isVideoCodecAllowed(format.codecs)) &&
				 (isVideoVariantAllowed(format.id)) && 
				 (baselineUseCheck(format.codecs))) ?
				 true : false;
		  
      }else if (format.sampleMimeType.startsWith(MimeTypes.BASE_TYPE_AUDIO)) {
    	  System.out.println("check audio " + format.sampleMimeType+ " :" + format.id);
    	  // Audio formats are checked against sample rate, channel count and codec; formats that
    	  // are neither video nor audio always pass.
    	  bOK =    ((format.sampleRate <= (exo2Runnable != null ? exo2Runnable.GetMaxAudioSampleRate() : Integer.MAX_VALUE)) &&
				     (format.channelCount <= (exo2Runnable != null ? exo2Runnable.GetMaxAudioChannels() : Integer.MAX_VALUE)) &&
				     (isAudioCodecAllowed(format.codecs)))? 
					 true : false;
      }
      
       return bOK;
  }

  

}
