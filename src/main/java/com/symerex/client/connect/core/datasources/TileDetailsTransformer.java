/*
 * Fills in display details for a list of content tiles and then emits the same tiles in their
 * original order. Header tiles are skipped, channel tiles go to a guide lookup for the next three
 * hours, and all other tiles go to a series lookup. Both lookups run on the io scheduler and
 * change the shared ContentData objects in place. Failures are swallowed, so the list is still
 * emitted; tiles that were not updated keep their old values.
 */
package com.symerex.client.connect.core.datasources;

import android.support.v4.util.ArrayMap;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.GuideListenerAdapter;
import com.symerex.client.guide.Program;
import com.symerex.client.guide.ProgramsRequest;
import com.symerex.client.guide.ProgramsResponse;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.InventoryRequest;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Completable;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TileDetailsTransformer {

    public Observable<ContentData> fetchAndUpdateTileDetails(List<ContentData> ContentDataList) {

        final List<ContentData> channelTiles = new ArrayList<>();
        final List<ContentData> vodTiles = new ArrayList<>();
        for (ContentData tile : ContentDataList) {
            // Headers go into neither bucket, but they are still emitted at the end because the
            // whole input list is replayed.
            if (tile instanceof HeaderContentData) { continue; }
            if (tile.getType() == ContentData.Type.CHANNEL) {
                channelTiles.add(tile);
            } else {
                vodTiles.add(tile);
            }
        }

        // onErrorComplete turns a failed lookup into completion, so one failing source cannot stop
        // the tiles from being emitted.
        Completable channelDetails = fetchAndUpdateChannelDetails(channelTiles)
                .subscribeOn(Schedulers.io())
                .onErrorComplete();

        Completable vodDetails = fetchAndUpdateVodDetails(vodTiles)
                .subscribeOn(Schedulers.io())
                .onErrorComplete();

        // The merge subscribes to both lookups, and andThen emits only after both finish. For
        // example, [header, channel A, episode B] yields all three tiles, in that order, with A
        // and B already updated.
        return Completable.merge(vodDetails, channelDetails).andThen(Observable.from(ContentDataList));
    }

    private Completable fetchAndUpdateChannelDetails(final List<ContentData> contentDataList){

        if (MobiUtil.isEmpty(contentDataList)) {
            return Completable.complete();
        }

        // Maps each channel id to its tile. If two tiles share an id, the later put replaces the
        // earlier one, so only that tile gets updated, although both are added to the request.
        final ArrayMap<String, ContentData> channelItems = new ArrayMap<>();
        List<Channel> requestChannels = new ArrayList<>();
        for (ContentData contentData : contentDataList){
            ChannelData channelData = new ChannelData();
            channelData.id = contentData.getId();
            requestChannels.add(new Channel(channelData));

            channelItems.put(contentData.getId(), contentData);
        }

        Date start = new Date(DateTimeHelper.getCurrentTimeMillis());
        // The window runs from the current time to three hours later (10,800,000 ms).
        Date stop = new Date(start.getTime() + TimeUnit.HOURS.toMillis(3));
        final ProgramsRequest request = new ProgramsRequest(start, stop, requestChannels);

        return Completable.create(new Completable.CompletableOnSubscribe() {
            @Override
            public void call(final Completable.CompletableSubscriber completableSubscriber) {
                // Both the success and failure callbacks call onCompleted, so this Completable
                // never signals an error from the guide response itself.
                AppManager.getModels().getTVGuide().getPrograms(request, new GuideListenerAdapter() {
                    @Override
                    public void onProgramRequestSuccess(ProgramsResponse programsResponse) {

                        for (List<Program> programList : programsResponse.getPrograms()) {
                            if (MobiUtil.hasFirstItem(programList)) {
                                // The first program in each per-channel list is taken as the
                                // current one. Lists with no first item are skipped.
                                Program liveProgram = programList.get(0);

                                if (channelItems.containsKey(liveProgram.getChannelId())) {
                                    ContentData contentData = channelItems.get(liveProgram.getChannelId());
                                    // Builds a "start - end" string from the program's times, with
                                    // each time formatted and lower-cased by formatTime.
                                    contentData.mProgramTime = formatTime(liveProgram.getStartTime()) + " - " + formatTime(liveProgram.getEndTime());
                                    contentData.mSubtitle = liveProgram.getName();
                                }
                            }
                        }

                        completableSubscriber.onCompleted();
                    }

                    @Override
                    public void onProgramRequestFailure(ProgramsResponse programsResponse) {
                        completableSubscriber.onCompleted();
                    }
                });
            }
        });
    }

    private Completable fetchAndUpdateVodDetails(final List<ContentData> contentDataList) {

        if (MobiUtil.isEmpty(contentDataList)) {
            return Completable.complete();
        }

        // for vod get series, this will update the proper name and availability for episodes
        final ArrayMap<String, List<ContentData>> seriesItems = new ArrayMap<>();
        for (ContentData contentData : contentDataList) {
            // Only episodes are grouped for the request. Other VOD tiles pass through unchanged.
            if (contentData.getType() == ContentData.Type.EPISODE) {
                // The episode's own title is copied into the subtitle before the series response
                // overwrites mTitle with the series name. Reordering these steps would lose the
                // episode title.
                contentData.mSubtitle = contentData.getTitle();

                // Episodes are grouped by series id, so several episodes of one series produce a
                // single request id and are all updated from one item.
                List<ContentData> list = seriesItems.get(contentData.getSeriesId());
                list = list == null ? new ArrayList<ContentData>() : list;
                list.add(contentData);
                seriesItems.put(contentData.getSeriesId(), list);
            }
        }

        List<String> requestIds = new ArrayList<>();
        // If no tile is an episode, the request is still built, with an empty id list.
        requestIds.addAll(seriesItems.keySet());
        InventoryRequest inventoryRequest = new InventoryRequest(requestIds);
        // fromObservable completes when the series stream completes. Errors travel up to the
        // onErrorComplete in fetchAndUpdateTileDetails.
        return Completable.fromObservable(AppManager.getModels().getOnDemand()
                .getSeries(inventoryRequest)
                .doOnNext((new Action1<OnDemandResponse>() {
                    @Override
                    public void call(final OnDemandResponse onDemandResponse) {
                        if (MobiUtil.hasFirstItem(onDemandResponse.getItems())) {
                            for (BaseOnDemandItem item : onDemandResponse.getItems()) {
                                if (seriesItems.containsKey(item.getId())) {
                                    for (ContentData contentData : seriesItems.get(item.getId())) {
                                        // The series name goes into both the title and the series
                                        // name of every grouped episode.
                                        contentData.mTitle = item.getName();
                                        contentData.mSeriesName = item.getName();
                                        contentData.mStartOfAvailability = ((SeriesItem) item).getData().start_of_availability;
                                    }
                                }
                            }
                        }
                    }
                })));
    }

    private String formatTime(long time) {
        // Guide times are epoch seconds, so they are multiplied by 1000 to get the milliseconds
        // that Date expects.
        return DateTimeHelper.getTimeInFormatHMMA(new Date(time*1000)).toLowerCase();
    }


}
