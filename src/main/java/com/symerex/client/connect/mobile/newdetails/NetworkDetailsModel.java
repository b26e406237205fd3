/*
 * Loads a network's details in two steps run in sequence: metadata from a callback-based provider,
 * then five content sections fetched in parallel, merged, sorted into a fixed type order and
 * delivered as one list. Every result reaches ModelListener on the Android main thread. loadData
 * cancels any earlier load and keeps one subscription so cancelRequest can stop it. A failing
 * section becomes a section holding only its type, a failed metadata lookup becomes empty
 * metadata, and so one bad source does not stop the rest.
 */
package com.symerex.client.connect.mobile.newdetails;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.AppModels;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.epg.ChannelRequestInfo;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.networks.NetworksDataProvider;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class NetworkDetailsModel {

    private static final String TAG = NetworkDetailsModel.class.getSimpleName();

    /**
     * Used both as the metadata lookup key and as the network filter in section requests.
     */
    private String mRefId;
    /**
     * Holds only the most recent load; replaced on each loadData call.
     */
    private Subscription mSubscription;
    private boolean mShouldLimitSectionResultSize;
    private ModelListener mModelListener;
    /**
     * Read while the section requests are built, so it must be assigned before loadRelatedContent
     * runs.
     */
    private boolean mIsManualRefresh;
    /**
     * A type's index in this list sets its position among the delivered sections.
     */
    private final List<ContentDataSource.Type> mSortingOrder;

    public NetworkDetailsModel(String refId, ModelListener listener, boolean shouldLimitSectionResultSize) {
        mRefId = refId;
        mModelListener = listener;
        // True caps each section at 10 results, false at 100.
        mShouldLimitSectionResultSize = shouldLimitSectionResultSize;

        // order we want the sections to appear
        mSortingOrder = new ArrayList<>(Arrays.asList(ContentDataSource.Type.CHANNEL,
                                                      ContentDataSource.Type.SERIES,
                                                      ContentDataSource.Type.MOVIE,
                                                      ContentDataSource.Type.CLIP,
                                                      ContentDataSource.Type.MUSIC));
    }

    public void loadData(boolean isManualRefresh) {
        // Cancelling first means callbacks from a superseded load can no longer reach the
        // listener.
        cancelRequest();
        // Set before the concat line, because loadRelatedContent builds its requests, and reads
        // this flag, as soon as it is called there.
        mIsManualRefresh = isManualRefresh;
        // concat subscribes to the section step only after the metadata step completes, so the
        // section requests start after onNetworkMetadataLoaded has run.
        mSubscription = Completable.concat(loadNetworkMetadata(),
                                           loadRelatedContent())
                                   .subscribe();
    }

    public void cancelRequest() {
        // Null until the first loadData call.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private Completable loadRelatedContent() {
        // Each call creates its data source and request at once; the fetches start only when the
        // merge below is subscribed.
        Observable<NetworkContentSection> channelObs = loadSummarySection(ContentDataSource.Type.CHANNEL);
        Observable<NetworkContentSection> seriesObs = loadSummarySection(ContentDataSource.Type.SERIES);
        Observable<NetworkContentSection> movieObs = loadSummarySection(ContentDataSource.Type.MOVIE);
        Observable<NetworkContentSection> clipObs = loadSummarySection(ContentDataSource.Type.CLIP);
        Observable<NetworkContentSection> musicObs = loadSummarySection(ContentDataSource.Type.MUSIC);

        // Each section's fetch runs on the io scheduler, so merge gathers them concurrently.
        // toSortedList waits for all five and emits one list.
        return Completable.fromObservable(Observable.merge(channelObs, seriesObs, movieObs, clipObs, musicObs)
                                                   .toSortedList(new Func2<NetworkContentSection, NetworkContentSection, Integer>() {
                                                       @Override
                                                       public Integer call(NetworkContentSection networkContentSection,
                                                                           NetworkContentSection networkContentSection2) {
                                                           // indexOf returns -1 for a type not in
                                                           // mSortingOrder, which places it before all listed
                                                           // types. Example: CLIP (3) against SERIES (1)
                                                           // returns 1, so SERIES comes first.
                                                           int id1 = mSortingOrder.indexOf(networkContentSection.getType());
                                                           int id2 = mSortingOrder.indexOf(networkContentSection2.getType());
                                                           return id1 < id2 ? -1 : id1 == id2 ? 0 : 1;
                                                       }
                                                   })
                                                   .observeOn(AndroidSchedulers.mainThread())
                                                   .doOnNext(new Action1<List<NetworkContentSection>>() {
                                                       @Override
                                                       public void call(List<NetworkContentSection> contentSections) {
                                                           mModelListener.onSectionsLoaded(contentSections);
                                                       }
                                                   })
                                                   .doOnError(new Action1<Throwable>() {
                                                       @Override
                                                       public void call(Throwable throwable) {
                                                           mModelListener.onSectionsFailedToLoad(throwable);
                                                       }
                                                   }))
                         .onErrorComplete();
    }

    private Completable loadNetworkMetadata() {
        // Wraps the callback-style provider in an Observable that emits one NetworkMetadata and
        // completes on either callback. On failure it emits empty metadata instead of an error, so
        // the section step still runs.
        return Completable.fromObservable(Observable.create(new Observable.OnSubscribe<NetworkMetadata>() {
            @Override
            public void call(final Subscriber<? super NetworkMetadata> subscriber) {
                AppModels appModels = AppManager.getModels();
                // subscribeOn(Schedulers.io()) below makes this request call on an io thread.
                appModels.getNetworkDataProvider().requestNetworkImageUrl(mRefId,
                                                                          appModels.getRestUrl(),
                                                                          new NetworksDataProvider.NetworkImageUrlListener
                                                                                  () {
                                                                              @Override
                                                                              public void onNetworkThumbnailUrlSuccess(String
                                                                                                                               networkName,
                                                                                                                       List<String>
                                                                                                                               thumbnailImageUrlList) {
                                                                                  // Uses the first thumbnail URL when the list has a
                                                                                  // first item, otherwise null.
                                                                                  NetworkMetadata metadata = new NetworkMetadata(networkName,
                                                                                                                                 MobiUtil
                                                                                                                                                 .hasFirstItem(
                                                                                                                                                                 thumbnailImageUrlList)
                                                                                                                                         ? thumbnailImageUrlList
                                                                                                                                                                 .get(0)
                                                                                                                                         : null);
                                                                                  subscriber.onNext(metadata);
                                                                                  subscriber.onCompleted();
                                                                              }

                                                                              @Override
                                                                              public void onNetworkThumbnailUrlFailed(String
                                                                                                                              errorMsg) {
                                                                                  // The {} placeholders are filled with the ref id and
                                                                                  // the error message.
                                                                                  MobiLog.getLog().w(TAG,
                                                                                                     "Failed to get thumbnailImage for {} : {}",
                                                                                                     mRefId, errorMsg);
                                                                                  NetworkMetadata metadata = new NetworkMetadata();
                                                                                  subscriber.onNext(metadata);
                                                                                  subscriber.onCompleted();
                                                                              }
                                                                          });
            }
        }).subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .doOnNext(new Action1<NetworkMetadata>() {
                                                            @Override
                                                            public void call(NetworkMetadata networkMetadata) {
                                                                mModelListener.onNetworkMetadataLoaded(networkMetadata);
                                                            }
                                                        }));
    }

    private Observable<NetworkContentSection> loadSummarySection(final ContentDataSource.Type type) {
        // A new data source per call, so its result limit and hasMoreData belong to this section
        // only.
        final ContentDataSource dataSource = ContentDataSourceFactory.createSource(type);

        final Object requestData;
        // CHANNEL sections ask for the channels of this network. Other types start from the
        // source's own request; when it is a search request, they filter on network = mRefId and
        // choose the cache time.
        if (type == ContentDataSource.Type.CHANNEL) {
            requestData = new ChannelRequestInfo(ChannelRequestInfo.RequestType.CHANNEL_NETWORK, mRefId, null);
        } else {
            requestData = dataSource.createRequestData();
            if (requestData instanceof SearchRequest.Builder) {
                ((SearchRequest.Builder) requestData).applyingFilter("network", mRefId)
                                                     .applyCacheExpireTime(mIsManualRefresh ?
                                                                                   "no-cache" :
                                                                                   MobiRestConnector.CACHE_TIME_DEFAULT);
            }
        }

        // Example: on mobile the flag is true, so at most 10 items are requested.
        dataSource.setMaxResults(mShouldLimitSectionResultSize ? 10 : 100);

        // The source may emit many items; toList collects them into one list once the source
        // completes.
        return dataSource.getData(requestData)
                         .subscribeOn(Schedulers.io())
                         .toList()
                         .map(new Func1<List<ContentData>, NetworkContentSection>() {
                             @Override
                             public NetworkContentSection call(List<ContentData> contentData) {
                                 // hasMoreData is read after the list completes, so it reflects
                                 // this request.
                                 return new NetworkContentSection(contentData,
                                                                  type,
                                                                  dataSource.hasMoreData());
                             }
                         }).onErrorReturn(new Func1<Throwable, NetworkContentSection>() {
                             @Override
                             public NetworkContentSection call(Throwable throwable) {
                                 // A failed fetch becomes a section holding only its type, so the
                                 // merge still completes and the other sections are delivered.
                                 return new NetworkContentSection(type);
                             }
                         });
    }

    /**
     * Calls arrive on the main thread: first onNetworkMetadataLoaded, then either onSectionsLoaded
     * or onSectionsFailedToLoad.
     */
    public interface ModelListener {

        void onNetworkMetadataLoaded(NetworkMetadata networkMetadata);

        void onSectionsLoaded(List<NetworkContentSection> contentSections);

        void onSectionsFailedToLoad(Throwable throwable);

    }

}
