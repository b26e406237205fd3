/*
 * Loads channels from the EPG for a ChannelRequestInfo and emits one ContentData row per channel.
 * A CHANNEL_ID request emits the returned channels directly. CHANNEL_NETWORK and CHANNEL_ALL
 * requests are filtered by SKU ids and capped at mMaxResults; then the current program is
 * requested for each channel, and when the last program callback arrives the rows are emitted in
 * channel-list order with each title set to the program name or a to-be-announced string. The
 * request info, countdown, row map and more-data flag live in instance fields reset on each
 * subscription, with mLock guarding the countdown and final emit.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.epg.ChannelRequestInfo;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.IEpgDataRequestCallback;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.ChannelsResponse;
import com.symerex.client.guide.GuideListenerAdapter;
import com.symerex.client.guide.Program;
import com.symerex.client.guide.ProgramsResponse;
import com.symerex.client.guide.TVGuide;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * Main Channels DataSource class to load channels from the EPG
 */
class ChannelsDataSource extends ContentDataSource {
    public final static String TAG = ChannelsDataSource.class.getSimpleName();

    /**
     * Guards mChannelsMap and mChannelCount while program callbacks arrive.
     */
    private final Object mLock = new Object();
    /**
     * Channels left after SKU filtering and the result cap; its order is the emit order.
     */
    private List<Channel>        mFilteredChannelList;
    private ChannelRequestInfo   mChannelRequestInfo;
    /**
     * Channel id to finished row, filled as program callbacks complete.
     */
    private Map<String, ContentData> mChannelsMap;
    /**
     * Number of channels still waiting for a program callback; the final emit happens when it
     * reaches zero.
     */
    private int                  mChannelCount;
    /**
     * True only when the result cap cut the channel list.
     */
    private boolean              mHasMoreChannels;

    protected ChannelsDataSource() {
        super(Type.CHANNEL);
    }

    @Override public boolean requiresAuth() {
        return false;
    }

    /**
     * Work starts on each subscribe, and the fields below are overwritten each time.
     */
    protected Observable<ContentData> createObservable(final Object requestData) {

        return Observable.create(new Observable.OnSubscribe<ContentData>() {
            @Override public void call(final Subscriber<? super ContentData> subscriber) {
                if (!(requestData instanceof ChannelRequestInfo)) {
                    subscriber.onError(new SimpleException("RequestData is not a ChannelRequestInfo!"));
                } else {
                    mChannelRequestInfo = (ChannelRequestInfo) requestData;
                    // Resets per-request state so a previous request's countdown or more-data flag
                    // does not leak into this one.
                    mChannelCount = 0;
                    mHasMoreChannels = false;

                    final ChannelRequestInfo.RequestType requestType = mChannelRequestInfo.getRequestType();
                    switch (requestType) {
                        case CHANNEL_ID: {
                            // Re-wraps the caller's channel info with a callback bound to this
                            // subscriber.
                            final ChannelRequestInfo newRequestInfo = new ChannelRequestInfo(requestType,
                                    mChannelRequestInfo.getChannelInfo(),
                                    new IEpgDataRequestCallback() {
                                        @Override public void onEpgDataRequestSuccess(ChannelsResponse response) {
                                            List channelList = response.getChannels();
                                            for (Object ch : channelList) {
                                                // Stops emitting after unsubscription, but still
                                                // falls through to complete.
                                                if (subscriber.isUnsubscribed()) {
                                                    break;
                                                } else {
                                                    subscriber.onNext(ContentDataFactory.fromChannel((Channel) ch));
                                                }
                                            }
                                            // mHasMoreChannels was reset to false on subscribe and
                                            // is only set in loadChannelsData, so this path always
                                            // reports no more data.
                                            setHasMoreData(mHasMoreChannels);
                                            subscriber.onCompleted();
                                        }
                                        @Override public void onEpgDataRequestDataFailure(ChannelsResponse response) {
                                            processError(response, subscriber);
                                        }
                                        @Override public void onEpgDataRequestServerFailure(ChannelsResponse response) {
                                            processError(response, subscriber);
                                        }
                                    });
                            EpgData.getInstance().getChannel(newRequestInfo);
                            break;
                        }

                        case CHANNEL_NETWORK:
                        case CHANNEL_ALL: {
                            final ChannelRequestInfo newRequestInfo = new ChannelRequestInfo(requestType,
                                    mChannelRequestInfo.getChannelInfo(),
                                    new IEpgDataRequestCallback() {
                                        @Override public void onEpgDataRequestSuccess(ChannelsResponse response) {
                                            loadChannelsData(response.getChannels(), subscriber);
                                        }
                                        @Override public void onEpgDataRequestDataFailure(ChannelsResponse response) {
                                            processError(response, subscriber);
                                        }
                                        @Override public void onEpgDataRequestServerFailure(ChannelsResponse response) {
                                            processError(response, subscriber);
                                        }
                                    });
                            EpgData.getInstance().getChannels(newRequestInfo);
                            break;
                        }

                        // Other request types emit nothing and neither complete nor fail.
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Wraps the EPG response in a SimpleException when there is one, otherwise sends a plain
     * SimpleException.
     */
    private void processError(ChannelsResponse response, final Subscriber<? super ContentData> subscriber) {
        subscriber.onError(response != null ? new SimpleException(response) : new SimpleException());
    }

    /**
     * Filters, caps and stores the channel list, then starts one current-program request per
     * channel; rows are emitted later by addContentData once all of them have answered.
     */
    private void loadChannelsData(List<Channel> channels,
                                  final Subscriber<? super ContentData> subscriber) {
        // Apply SKU filter if applicable
        if ((mChannelRequestInfo != null) && MobiUtil.isValid(mChannelRequestInfo.getSkuIDs())) {
            List<Channel> filteredChannels = new ArrayList<>();
            List<String> skuIDs = mChannelRequestInfo.getSkuIDs();

            // A channel is kept if any of its SKU ids matches any requested id; the contains check
            // stops a channel with SKUs [A, B] from being added twice when both A and B are
            // requested.
            for (Channel chItem : channels) {
                for (String skuID : skuIDs) {
                    if ( (chItem.getSKUIds() != null)                     &&
                            (chItem.getSKUIds().contains(skuID)) &&
                            (!filteredChannels.contains(chItem)) ) {
                        filteredChannels.add(chItem);
                    }
                }
            }

            channels = filteredChannels;
        }

        // This count is the number of program callbacks to wait for.
        mChannelCount = channels.size();

        // An empty list completes here; the loop below then has nothing to iterate, so completion
        // is not sent twice.
        if (mChannelCount == 0) {
            subscriber.onCompleted();
            setHasMoreData(false);
        }

        // -1 means no cap. With 30 channels and a cap of 20, the first 20 are kept, the countdown
        // becomes 20 and more-data is reported as true.
        if (mMaxResults != -1 && mChannelCount > mMaxResults) {
            channels = channels.subList(0, mMaxResults);
            mChannelCount = mMaxResults;
            mHasMoreChannels = true;
        }

        mFilteredChannelList = channels;
        mChannelsMap = new HashMap<>();

        TVGuide tvGuide = AppManager.getModels().getTVGuide();
        // Program callbacks may return in any order and from different threads, which is why rows
        // are collected in a map and emitted later.
        for (final Channel channel : mFilteredChannelList) {
            tvGuide.getCurrentProgram(channel, new GuideListenerAdapter() {
                public void onProgramRequestSuccess(ProgramsResponse programsResponse) {
                    Program currentProgram = null;
                    // Default title used when no program is found or the first program has not
                    // started yet.
                    String programName = AppManager.getContext().getString(R.string.to_be_announced);

                    List<List<Program>> listOfProgramList = programsResponse.getPrograms();
                    if (MobiUtil.hasFirstItem(listOfProgramList)) {
                        List<Program> programsList = listOfProgramList.get(0);
                        if (MobiUtil.hasFirstItem(programsList)) {
                            currentProgram = programsList.get(0);
                        }

                        if (currentProgram != null) {
                            long currentTimeMS = ServerClock.getInstance().getCurrentServerTimeMillis();
                            // A program whose start time is after the current server time keeps
                            // the default title.
                            if (currentProgram.getStartTime() <= currentTimeMS) {
                                programName = currentProgram.getName();
                            }
                        } else {
                            MobiLog.getLog().d(TAG, "Cannot retrieve current program");
                        }
                    }

                    addContentData(channel, programName, subscriber);
                }

                // A failed program lookup still adds the row, so the countdown can reach zero and
                // the stream still completes.
                public void onProgramRequestFailure(ProgramsResponse programsResponse) {
                    MobiLog.getLog().d(TAG, programsResponse.getErrorMessage());
                    String programName = AppManager.getContext().getString(R.string.to_be_announced);
                    addContentData(channel, programName, subscriber);
                }
            });
        }
    }

    /**
     * Sets the channel row's title to the program name and counts down one pending callback. The
     * callback that brings the count to zero emits every stored row in mFilteredChannelList order,
     * not the order the callbacks arrived in, then reports the more-data flag and completes.
     */
    private void addContentData(Channel item, String programName, final Subscriber<? super ContentData> subscriber) {
        final ContentData row = ContentDataFactory.fromChannel(item);
        row.mTitle = programName;

        synchronized (mLock) {
            // The callbacks of several channels may arrive at once, so the map is written under
            // the same lock as the countdown and the final emit.
            mChannelsMap.put(item.getId(), row);
            --mChannelCount;
            if (mChannelCount == 0) {
                for( Channel channel : mFilteredChannelList ) {
                    String key = channel.getId();
                    if (mChannelsMap.containsKey(key)) {
                        // Unsubscription stops the emit loop, but the flag is still set and
                        // completion still sent.
                        if (subscriber.isUnsubscribed()) {
                            break;
                        }
                        subscriber.onNext(mChannelsMap.get(key));
                    }
                }

                setHasMoreData(mHasMoreChannels);
                subscriber.onCompleted();
            }
        }
    }
}
