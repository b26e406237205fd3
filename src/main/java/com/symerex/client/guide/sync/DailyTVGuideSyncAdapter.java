package com.symerex.client.guide.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;

import com.symerex.client.guide.Channel;
import com.symerex.client.guide.ChannelsResponse;
import com.symerex.client.guide.GuideListener;
import com.symerex.client.guide.Program;
import com.symerex.client.guide.ProgramsRequest;
import com.symerex.client.guide.ProgramsResponse;
import com.symerex.client.guide.TVGuide;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.util.DateTimeUtil;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Define DailyTVGuideSyncAdapter to perform background sync with TVGuide and store the program information
 * in whatever optimal way in the app.
 *
 */
public class DailyTVGuideSyncAdapter extends AbstractThreadedSyncAdapter {

    private final Logger mLogger = LoggerFactory.getLogger(DailyTVGuideSyncAdapter.class);

    private static final int LATEST_SYNC_HOUR = 6; // Schedule next-day sync on a random hour between 0am to 6am

    private static String LAST_SYNC_TIMESTAMP_SECOND = "DailyTVGuideSyncAdapter_LastSync";
    
    private TVGuide mTVGuide = null;

    /**
     * Constructor.
     */
    public DailyTVGuideSyncAdapter(Context context, boolean autoInitialize, TVGuide tvGuide) {
        super(context, autoInitialize);
        mTVGuide = tvGuide;
    }

    /**
     * Store this daily TV guide sync adapter's updated last sync timestamp.
     * 
     * @param context  Application context.
     */
    private void setLastSync(Context context) {
        // The class's toString() gives "class " plus the full class name and serves as the
        // preferences file name; the reader below must use the same name.
        SharedPreferences settings = context.getSharedPreferences(DailyTVGuideSyncAdapter.class.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Server time in seconds, the same unit and clock that onPerformSync uses for its day
        // boundary.
        editor.putLong(LAST_SYNC_TIMESTAMP_SECOND, (new Date(ServerClock.getInstance().getCurrentServerTimeMillis()).getTime() / 1000));
        editor.commit();
    }

    /**
     * Retrieve this daily TV guide sync adapter's last sync timestamp.
     * 
     * @param context  Application context.
     */
    private long getLastSync(Context context) {
        SharedPreferences settings = context.getSharedPreferences(DailyTVGuideSyncAdapter.class.toString(), Context.MODE_PRIVATE);
        // -1 means no sync was ever stored, and it is always older than the start of today.
        return settings.getLong(LAST_SYNC_TIMESTAMP_SECOND, -1);
    }

    /**
     * Perform sync.
     * 
     * {@inheritDoc}
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) {

        Date now = new Date(ServerClock.getInstance().getCurrentServerTimeMillis());
        long todayStartSecond = DateTimeUtil.getStartOfDateLocal(now).getTimeInMillis() / 1000;
        long lastSync = getLastSync(getContext());

        // lastSync is stored in seconds, so it is compared with the start of the local day in
        // seconds; -1 (never synced) always takes the sync branch.
        if (lastSync > todayStartSecond) {
            // Already synced today's program. Delay until next day + random hour from 00:00 to LATEST_SYNC_HOUR.
            long delayInSecond = (long) (new Random(System.currentTimeMillis()).nextInt(3600 * LATEST_SYNC_HOUR));
            // Seconds left in the local day, e.g. at 22:00 this is 86400 - 79200 = 7200; assumes a
            // 24-hour day.
            long secondUntilMidnight = (3600 * 24 - (now.getTime() / 1000 - todayStartSecond));
            // delayUntil is read as epoch seconds, so the next attempt lands between midnight and 06:00.
            syncResult.delayUntil = System.currentTimeMillis() / 1000 + secondUntilMidnight + delayInSecond;
        } else {
            // Sync for programs of the whole local day.

            // onPerformSync runs on a background thread and the guide requests report through
            // asynchronous callbacks, so wait for the callbacks to finish before onPerformSync exits.
            final CountDownLatch threadLatch = new CountDownLatch(1);

            // Clean old programs.
            mTVGuide.clearOldProgram(lastSync);
            
            // Reload channels.
            mTVGuide.resetChannels();

            // Get channels.
            mTVGuide.getChannels(new GuideListener() {

                @Override
                public void onChannelRequestSuccess(ChannelsResponse getChannelsInfo) {

                    // Get list of channels.
                    List<Channel> channels = getChannelsInfo.getChannels();

                    // With no channels the latch is never counted down here, so the await below
                    // runs until its 3-minute timeout and the sync counts as failed.
                    if (channels.size() > 0) {
                        // Set start of sync range to 0:00 of local today.
                        Calendar startCal = DateTimeUtil.getStartOfDateLocal(new Date(ServerClock.getInstance()
                                .getCurrentServerTimeMillis()));

                        // Set end of sync range to one minute before +24 hours after the start of sync range.
                        Calendar stopCal = (Calendar) startCal.clone();
                        // Start plus 24 hours minus one minute gives 00:00 to 23:59 of the local
                        // day, keeping the range inside one day.
                        stopCal.add(Calendar.HOUR, 24);
                        stopCal.add(Calendar.MINUTE, -1);

                        // Set these two programs request parameters.
                        ProgramsRequest request = new ProgramsRequest(startCal.getTime(), stopCal.getTime(), channels);

                        // Now we have a list of channels, get programs for them too.
                        mTVGuide.getPrograms(request, this);

                        // Counts channels as entries; the program callback later adds the program
                        // counts to the same total.
                        syncResult.stats.numEntries += channels.size();
                    }

                    // We expect the onProgramRequestSuccess callback to handle numIoExceptions for us.
                    // Thus don't increase numIoExceptions here or we might double-count the exception.
                }

                @Override
                public void onChannelRequestFailure(ChannelsResponse getChannelsInfo) {
                    mLogger.warn("onChannelRequestFailure: {}", getChannelsInfo.getErrorMessage());
                    syncResult.stats.numIoExceptions++;
                    // Releases the waiting sync thread; the program request is never made after a
                    // channel failure.
                    threadLatch.countDown();
                }

                @Override
                public void onProgramRequestSuccess(ProgramsResponse getProgramsInfo) {
                    // Get list of list of programs of the same channel.
                    List<List<Program>> programs = getProgramsInfo.getPrograms();
                    
                    // An empty or invalid program list is counted as an I/O failure, so the
                    // last-sync time is not stored.
                    if (MobiUtil.isValid(programs)) {
	                    for (List<Program> channelProgram : programs) {
	                        syncResult.stats.numEntries += channelProgram.size();
	                    }
                    } else {
	                    // Keep track of how many failure we get from this.
	                    syncResult.stats.numIoExceptions++;
                    }

                    // We in fact can sync without waiting for onProgramRequestSuccess to be complete before
                    // allowing onPerformSync to exit, but the downside of that is we can't make sure updating
                    // last sync is the last thing we do before onPerformSync end.
                    threadLatch.countDown();
                }

                @Override
                public void onProgramRequestFailure(ProgramsResponse getProgramsInfo) {
                    mLogger.warn("onProgramRequestFailure: {}", getProgramsInfo.getErrorMessage());
                    syncResult.stats.numIoExceptions++;
                    threadLatch.countDown();
                }

                @Override
                public void onNavigatorResultsReceived(List<Navigator> result) {
                    mLogger.debug("onNavigatorResultsReceived: NOT Implemented");
                }
            });

            try {
                // Now see how we get on with our sync within a 3-minute timeout.
                boolean sync_success = threadLatch.await(3, TimeUnit.MINUTES);
                // The last-sync time is stored only if a callback finished in time and nothing
                // failed; otherwise the next run retries the whole day.
                if (sync_success) {
                    if (syncResult.stats.numIoExceptions == 0)
                        setLastSync(getContext());
                } else {
                    // A timeout counts as an I/O failure, so the framework sees an error and
                    // today's sync is retried.
                    syncResult.stats.numIoExceptions++;
                }
            } catch (InterruptedException e) {
                mLogger.warn("Exception thrown:{}", e);
                syncResult.stats.numIoExceptions++;
            }
        }
    }

}
