/*
 * Content source for programs now airing on live channels. On first use it fetches the whole
 * channel list, shuffles it and sets the source's maximum to the channel count; after that each
 * request takes the next block of channels, looks up each channel's latest program and keeps only
 * programs airing at the current time. The shuffled list, the next block's start index and the
 * has-more flag are state shared across requests, so successive calls walk through the channels
 * block by block.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.MobiUtil;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

class LiveProgramDataSource extends ContentDataSource {
    /**
     * Number of channels taken per request; the final block may be shorter.
     */
    private static final int BLOCK_SIZE = 10;
    private EpgData mEpgData;
    private boolean mShouldLoadChannelListing;

    private List<Channel> mAllChannelList;
    /**
     * Start index of the next block; starts at 0 and only grows, up to the channel count.
     */
    private int mCurrentChannelIndex;

    protected LiveProgramDataSource() {
        super(Type.LIVE);
        mEpgData = EpgData.getInstance();
        mShouldLoadChannelListing = true;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    protected Observable<ContentData> createObservable(Object requestData) {

        return getChannelListingObservable()
                .flatMap(new Func1<Channel, Observable<Program>>() {
                    @Override
                    public Observable<Program> call(Channel channel) {
                        // A failed program lookup drops only that channel instead of ending the
                        // block.
                        return mEpgData.getLatestProgramObservable(channel)
                                .onErrorResumeNext(Observable.<Program>empty());
                    }
                }, new Func2<Channel, Program, ContentData>() {

                    @Override
                    public ContentData call(Channel channel, Program program) {
                        // The result selector pairs each program with its channel so that the
                        // channel's SKU IDs can be copied onto the content.
                        ContentData contentData = ContentDataFactory.fromProgram(program);
                        contentData.mSkuIds = channel.getSKUIds();
                        return contentData;
                    }
                }).onErrorReturn(new Func1<Throwable, ContentData>() {
                    @Override
                    public ContentData call(Throwable throwable) {
                        return null;
                    }
                }).filter(new Func1<ContentData, Boolean>() {
                    @Override
                    public Boolean call(ContentData contentData) {
                        Boolean isValid = false;
                        if (contentData != null && contentData.getProgramData() != null) {
                            long seconds = DateTimeHelper.getCurrentTimeSeconds();
                            ProgramData programData = contentData.getProgramData();

                            // Only return valid data which has current valid program.
                            isValid = programData.start_time < seconds && seconds < programData.end_time;
                        }
                        return isValid;
                    }
                });
    }

    /**
     * Fetch channel listing block by block.
     * If channel listing is not fetched before, it will fetch a full listing and shuffle their order.
     *
     * @return Observable to get channel item.
     */
    private Observable<Channel> getChannelListingObservable() {
        Observable<Channel> channelObservable;
        // Cleared only once a non-empty listing arrives, so a failed first fetch is retried.
        if (mShouldLoadChannelListing) { // Need fetching the whole list of current channel listing.
            channelObservable = mEpgData.getChannels()
                    .toList()
                    .flatMap(new Func1<List<Channel>, Observable<Channel>>() {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public Observable<Channel> call(List<Channel> allChannelListing) {
                            // The default is an error, so an empty channel list fails the request
                            // and leaves the listing to be fetched again next time.
                            Observable<Channel> observable = Observable.error(new SimpleException(ErrorType.DATA_ERROR));
                            if (MobiUtil.hasFirstItem(allChannelListing)) {
                                mAllChannelList = allChannelListing;
                                mShouldLoadChannelListing = false;

                                // Shuffles the stored list in place, so the block order differs
                                // for each newly fetched listing.
                                Collections.shuffle(mAllChannelList);

                                // Accommodate with DataSource architecture.
                                setMaxResults(mAllChannelList.size());

                                // Get the first block.
                                observable = getChannelListingByBlock();
                            }
                            return observable;
                        }
                    });
        } else {
            // Already fetch the full listing of all channels, just get next block of data.
            channelObservable = getChannelListingByBlock();
        }
        return channelObservable;
    }

    @SuppressWarnings("ConstantConditions")
    private Observable<Channel> getChannelListingByBlock() {
        Observable<Channel> channelObservable;
        // Relies on mMaxResults having been set to the channel count above; once the index reaches
        // it, requests return nothing.
        if (mCurrentChannelIndex == mMaxResults) {
            // No more data to pull.
            channelObservable = Observable.empty();
        } else {
            int startIndex = mCurrentChannelIndex;
            // Example: with 25 channels, successive calls return indexes 0 to 10, 10 to 20 and 20
            // to 25, and hasMoreData becomes true, true, then false.
            int endIndex = startIndex + Math.min(BLOCK_SIZE, mAllChannelList.size() - startIndex);
            mCurrentChannelIndex = endIndex;

            setHasMoreData(mCurrentChannelIndex != mMaxResults);
            channelObservable = Observable.from(mAllChannelList.subList(startIndex, endIndex));
        }
        return channelObservable;
    }
}
