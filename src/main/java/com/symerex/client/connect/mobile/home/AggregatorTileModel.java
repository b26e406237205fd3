/*
 * Loads one tile's content list by ID from the aggregator source, then fills in episode entries
 * that lack a series name. Those episodes go into a map keyed by content ID, and all of their IDs
 * are fetched from the VOD source in one request. The map is shared by three later stages: the
 * filter reads it, the doOnNext overwrites entries with fetched details, and the final map stage
 * rebuilds the list in its original order. If the detail fetch fails, the unmodified list is
 * returned instead of failing the load.
 */
package com.symerex.client.connect.mobile.home;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.functions.Action1;
import rx.functions.Func1;

public class AggregatorTileModel implements SimpleDataModel {

    private final String mTileId;

    public AggregatorTileModel(String tileId) {
        mTileId = tileId;
    }

    @Override
    public Single<List<ContentData>> load() {
        ContentDataSource aggregatorSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.AGGREGATOR_LIST);
        AggregatorRequest requestData = new AggregatorRequest(Constants.AggregatorRequestType.TILE_BY_ID, mTileId);
        return aggregatorSource.getData(requestData)
                .toList()
                .flatMap(new Func1<List<ContentData>, Observable<? extends List<ContentData>>>() {
                    @Override
                    public Observable<? extends List<ContentData>> call(List<ContentData> contentDataList) {
                        return replaceEpisodeTiles(contentDataList);
                    }
                })
                .toSingle();
    }

    /**
     * Always returns an Observable of one list. It is the input list as is when there is nothing
     * to fetch or the fetch fails, otherwise a same-order copy with episodes swapped for their
     * fetched details.
     */
    private Observable<List<ContentData>> replaceEpisodeTiles(final List<ContentData> contentDataList) {
        Observable<List<ContentData>> contentDataObservable;
        if (MobiUtil.isEmpty(contentDataList)) {
            contentDataObservable = Observable.just(contentDataList);
        } else {
            // Insertion order keeps the request IDs in list order. A duplicate ID overwrites the
            // earlier entry, but the rebuild walks the original list, so every position with that
            // ID gets the same entry.
            final LinkedHashMap<String, ContentData> episodeItems = new LinkedHashMap<>();
            for (ContentData contentData : contentDataList) {
                if (contentData.getType() == ContentData.Type.EPISODE // If it is Episode
                        && MobiUtil.isEmpty(contentData.getSeriesName())) { // and series name is not provided
                    episodeItems.put(contentData.getId(), contentData);
                }
            }
            // The IDs are joined with commas into one request, e.g. episodes "a" and "b" become
            // "a,b".
            List<String> requestIds = new ArrayList<>();
            requestIds.addAll(episodeItems.keySet());
            if (MobiUtil.isValid(requestIds)) { // there are episodes whose details need to be fetched
                contentDataObservable = getVodDetailsObservable(MobiUtil.listToString(requestIds, ","))
                        .filter(new Func1<ContentData, Boolean>() { // Ensure to fill those episode which exists in our map
                            @Override
                            public Boolean call(ContentData contentData) {
                                return episodeItems.containsKey(contentData.getId());
                            }
                        })
                        .doOnNext(new Action1<ContentData>() { // Put fetched details in place of the episode in our map
                            @Override
                            public void call(ContentData contentData) {
                                episodeItems.put(contentData.getId(), contentData);
                            }
                        })
                        .toList()
                        .map(new Func1<List<ContentData>, List<ContentData>>() { // The tile's list, each episode in its place from our map
                            @Override
                            public List<ContentData> call(List<ContentData> details) {
                                List<ContentData> tiles = new ArrayList<>();
                                for (ContentData contentData : contentDataList) {
                                    ContentData episode = episodeItems.get(contentData.getId());
                                    // Items that are not in the map keep their original entry. An
                                    // episode the source returned no details for also stays as it
                                    // was, because the map still holds the original.
                                    tiles.add(episode != null ? episode : contentData);
                                }
                                return tiles;
                            }
                        })
                        .onErrorReturn(new Func1<Throwable, List<ContentData>>() {
                            @Override
                            public List<ContentData> call(Throwable throwable) {
                                MobiLog.getLog().e(AggregatorTileModel.class.getSimpleName(), "Error fetching details! Error:" + throwable.getMessage());
                                return contentDataList;
                            }
                        });
            } else { // no episodes need further processing
                contentDataObservable = Observable.just(contentDataList);
            }
        }
        return contentDataObservable;
    }

    /**
     * Takes the comma-joined ID string built in replaceEpisodeTiles.
     */
    private Observable<ContentData> getVodDetailsObservable(String requestIds) {
        ContentDataSource vodSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.VOD);
        return vodSource.getData(requestIds);
    }

}
