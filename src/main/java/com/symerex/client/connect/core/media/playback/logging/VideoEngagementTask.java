/*
 * Logs playback engagement for live and on-demand media from a task that reschedules itself on the
 * main looper. initiate resets the analytics and media stats, clears the milestone flags, cancels
 * any queued run and schedules the first one. Each run copies the consumed duration from the
 * provider's media log, logs engagement and schedules the next run. Live media logs a growing
 * counter at a fixed period, while on-demand media logs the 25, 50, 75, 95 and 100 percent
 * milestones once each and times its next run for the next threshold.
 */
package com.symerex.client.connect.core.media.playback.logging;

import android.os.Handler;
import android.os.Looper;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.analytics.GAConstants;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.media.LivePlaybackEngagementEvent;
import com.symerex.client.connect.core.log.event.media.VodPlaybackEngagementEvent;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.log.MediaLog;

import java.util.ArrayList;

public class VideoEngagementTask {
    public static final String TAG = VideoEngagementTask.class.getSimpleName();
    
    /**
     * Supplies the current media time and log on each run; getMediaTime must use the same unit as
     * the duration passed to initiate, since the two form a percentage.
     */
    public interface MediaStatsProvider {
        long getMediaTime();
        MediaLog getMediaLog();
    }
    
    private final MediaStatsProvider mStatsProvider;
    private final Handler mHandler;
    private MediaConstants.MEDIA_TYPE mMediaType;
    private long mMediaDuration;
    /**
     * Five flags for the 25, 50, 75, 95 and 100 percent milestones, in that index order; they are
     * filled by clearGAVideoEngagementMilestone, so the list is empty until initiate runs.
     */
    ArrayList<Boolean> mGAVodMilestone = new ArrayList<Boolean>();
    /**
     * Runs since the last cancel; the live log value is 15 times this count.
     */
    private int mGALiveEngagementCounter = 0;
    
    public VideoEngagementTask(MediaStatsProvider statsProvider) {
        mStatsProvider = statsProvider;
        mHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Must run before the first task, since it fills the milestone flags that
     * logVodPlaybackEngagement reads.
     */
    public void initiate(MediaConstants.MEDIA_TYPE mediaType, long startPos, long duration) {
        mMediaType = mediaType;
        mMediaDuration = duration;
        
        Analytics.resetMediaStatsInfo();
        Analytics.updateMediaStartTimestamp();
        Analytics.updateMediaEndPosition("0");
        Analytics.updateMediaStartPosition(String.valueOf(startPos));
        
        MobiLog.getLog().getMediaStats().VideoLastPosition = "0";
        MobiLog.getLog().getMediaStats().VideoStartPosition = String.valueOf(startPos);
        MobiLog.getLog().getMediaStats().updateMediaStartedTimestamp();
        
        clearGAVideoEngagementMilestone();
        // Cancelling first removes a run queued by an earlier start, so only one run is queued.
        cancelTask();
        scheduleGAVideoEngagementTask();
    }
    
    private final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            update();
        }
    };
    
    /**
     * Each run ends by scheduling the next, so the cycle goes on until cancelTask.
     */
    private void update() {
        if (mStatsProvider != null) {
            MediaLog mediaLog = mStatsProvider.getMediaLog();
            if (mediaLog != null) {
                Analytics.updateConsumedMediaDuration(String.valueOf(mediaLog.getDuration()));
                MobiLog.getLog().getMediaStats().update(mediaLog);
            }            
        }        
        
        if (mMediaType == MediaConstants.MEDIA_TYPE.LIVE) {
            mGALiveEngagementCounter++;
            // E.g. the third run logs the value 45.
            Analytics.logLivePlaybackEngagement(String.valueOf(15L*mGALiveEngagementCounter));            
            if (mStatsProvider != null) {
                long mediaTime = mStatsProvider.getMediaTime();
                MobiLog.getLog().d(TAG, "media time: {}", mediaTime);
                MobiLog.getLog().handleEvent(new LivePlaybackEngagementEvent(mediaTime));
            }
        } else if (mMediaType == MediaConstants.MEDIA_TYPE.VOD && mStatsProvider != null) {
            // On-demand runs need a provider; without one, no milestone is logged, but the task
            // still reschedules.
            long mediaTime = mStatsProvider.getMediaTime();
            MobiLog.getLog().d(TAG, "media time: {}", mediaTime);            
            logVodPlaybackEngagement(mediaTime);        
        }
        scheduleGAVideoEngagementTask();
    }    
    
    /**
     * Returns the delay in milliseconds until the media time reaches the next milestone threshold,
     * when time and duration are both in seconds. E.g. duration 200 and time 30 give 15 percent
     * and 1000*200*10/100 = 20000 ms. Exactly on a threshold it waits 1000 ms, or 100 ms at 100
     * percent.
     */
    private long getVodPlaybackEngagementPeriod() {
        long timePeriod = GAConstants.VIDEO_VOD_PLAYBACK_ENGAGEMENT_DEFAULT_PERIOD_MS; // 1sec
        if ((mStatsProvider == null) || (mMediaDuration <= 0)) {
            return timePeriod;
        }                
        // The percent is truncated to an integer: time 49 of 200 gives 24, so the delay targets
        // the 25 percent mark, here 2000 ms.
        int mediaPlayed = (int) ((100 * mStatsProvider.getMediaTime()) / mMediaDuration);
        if (mediaPlayed <= 25) {
            if (mediaPlayed == 25)
                timePeriod = 1000; // 1sec
            else 
                timePeriod = 1000*mMediaDuration*(25-mediaPlayed)/100;
        } else if (mediaPlayed <= 50) {
            if (mediaPlayed == 50)
                timePeriod = 1000; // 1sec
            else 
                timePeriod = 1000*mMediaDuration*(50-mediaPlayed)/100;            
        } else if (mediaPlayed <= 75) {
            if (mediaPlayed == 75)
                timePeriod = 1000; // 1sec
            else 
                timePeriod = 1000*mMediaDuration*(75-mediaPlayed)/100;            
        } else if (mediaPlayed <= 95) {
            if (mediaPlayed == 95)
                timePeriod = 1000; // 1sec
            else 
                timePeriod = 1000*mMediaDuration*(95-mediaPlayed)/100;
        } else if (mediaPlayed <= 100) {
            if (mediaPlayed == 100)
                timePeriod = 100; // 100 msec
            else 
                timePeriod = 1000*mMediaDuration*(100-mediaPlayed)/100;
        } else {
            // mediaPlayed > 100
            timePeriod = 1000; // 1sec
        }
            
        return timePeriod;
    }
    
    private void scheduleGAVideoEngagementTask() {
        long delay;     
        if (mMediaType == MediaConstants.MEDIA_TYPE.LIVE) {
            delay = GAConstants.VIDEO_LIVE_PLAYBACK_ENGAGEMENT_PERIOD_MS; // 15min
        } else {
            delay = getVodPlaybackEngagementPeriod();                       
        }
        mHandler.postDelayed(mRunnable, delay);
    }    
    
    /**
     * Sets flags from index milestone down to 0, so reaching a later milestone also marks the
     * earlier ones as logged.
     */
    private void setGAVideoEngagementMilestone(int milestone, Boolean flag) {
        for (int i = milestone; i>=0; i--) {
            mGAVodMilestone.set(i, flag);
        }
    }
    
    private boolean isGAVideoEngagementMilestone(int milestone) {
        return mGAVodMilestone.get(milestone);
    }
    
    /**
     * Logs at most one milestone per call, the highest one reached and not yet logged; a duration
     * of 0 or less logs nothing.
     */
    private void logVodPlaybackEngagement(long playbackTime) {
        if (mMediaDuration <= 0)
            return;
        
        int milestone = 0;
        String milestonePercent = null;        
        int mediaPlayed = (int) ((100 * playbackTime) / mMediaDuration);
        // The 100 percent milestone needs exactly 100 percent; a time past the duration falls
        // through to the 95 percent check. E.g. a first check at 60 percent logs "50%" and marks
        // flags 0 and 1, so "25%" is never logged for this run.
        if (mediaPlayed == 100 && !isGAVideoEngagementMilestone(4)) {
            milestone = 4;
            milestonePercent = "100%";
        } else if (mediaPlayed >= 95 && !isGAVideoEngagementMilestone(3)) {
            milestone = 3;
            milestonePercent = "95%";
        } else if (mediaPlayed >= 75 && !isGAVideoEngagementMilestone(2)) {
            milestone = 2;
            milestonePercent = "75%";            
        } else if (mediaPlayed >= 50 && !isGAVideoEngagementMilestone(1)) {
            milestone = 1;
            milestonePercent = "50%";
        } else if (mediaPlayed >= 25 && !isGAVideoEngagementMilestone(0)) {
            milestone = 0;
            milestonePercent = "25%";
        }
        if (milestonePercent != null) {
            milestone++; // Set flags from the current milestone down to 0.
            setGAVideoEngagementMilestone(milestone-1, true);
            // The recorded end position is the raw playback time passed in.
            Analytics.updateMediaEndPosition(String.valueOf(playbackTime));
            Analytics.logVodPlaybackEngagement(milestonePercent); 
            MobiLog.getLog().handleEvent(new VodPlaybackEngagementEvent());
        }
            
    }
    
    /**
     * Refills the list with five false flags, one per milestone.
     */
    private void clearGAVideoEngagementMilestone() {
        mGAVodMilestone.clear();
        for (int i = 0; i < 5; i++) {
            mGAVodMilestone.add(i, false);
        }        
    }
    
    /**
     * Removes any queued run and resets the live counter; the milestone flags are kept until the
     * next initiate.
     */
    public void cancelTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mGALiveEngagementCounter = 0;
        }
    };  
    
 
    
    
}
