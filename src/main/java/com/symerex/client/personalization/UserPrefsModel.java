/*
 * Keeps a local database of recently watched events, search keywords and favorites in step with a
 * remote preferences REST API for one profile. Work runs on a two-thread pool, either through an
 * RxJava scheduler built on it or as plain tasks handed to the executor. Add and remove operations
 * first resync the list from the server, ignoring a failed sync, then call the API and copy the
 * change into the database. Changes to recents and favorites are announced through PublishSubjects
 * that exist only after their observable is first requested. Most remote operations return a fixed
 * false or empty result when isValidSession reports no usable profile id and auth bearer.
 */
package com.symerex.client.personalization;

import com.symerex.client.personalization.db.DataSource;
import com.symerex.client.rest.PrefsAPI;
import com.symerex.client.rest.data.FavoriteList;
import com.symerex.client.rest.data.FavoriteListItem;
import com.symerex.client.rest.data.FavoriteListItemPostData;
import com.symerex.client.rest.data.FavoriteListPostData;
import com.symerex.client.rest.data.MultiRESTStatus;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.RecentsPostData;
import com.symerex.client.rest.data.RecentsResponse;
import com.symerex.client.rest.data.Resource;
import com.symerex.client.util.AuthDelegate;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Scheduler;
import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.operators.OnSubscribeReduce;
import rx.internal.util.ScalarSynchronousSingle;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Implements PrefsDataModel. Every query and write is scoped by mProfileID, and every REST call
 * carries the bearer from mAuthDelegate.
 */
public class UserPrefsModel implements PrefsDataModel {
    /**
     * Page length sent to the server, both for the completed and for the in-progress request made
     * by syncRecentsWithServer.
     */
    private static final int MAX_RECENT_ITEMS = 100;
    /**
     * Passed to maintainSearchKeywordCount after each keyword insert, so the stored list is
     * trimmed to this many entries.
     */
    private static final int MAX_RECENT_SEARCH_ITEMS = 10;

    private final Logger mLogger = LoggerFactory.getLogger(UserPrefsModel.class);

    /**
     * Stays null until getRecentsObservable is first called, and notifyRecentsChanged drops any
     * change made before then.
     */
    private PublishSubject<Boolean> mRecentsPublisher;
    private PublishSubject<Boolean> mFavoritesPublisher;
    private PrefsAPI mPrefsAPI;
    private DataSource mDataSource;
    private String mProfileID;
    private AuthDelegate mAuthDelegate;

    /**
     * Shared by the Rx scheduler and by the keyword methods that call execute directly, so these
     * share two worker threads.
     */
    private ThreadPoolExecutor mExecutor;
    private final int kNumberOfExecutorThreads = 2;
    private Scheduler mScheduler;

    /**
     * Construct a user preferences model
     *
     * @param dataSource Data source instance for database access
     * @param profileId  User profile id
     * @param authDelegate    Provider of the user authentication token
     * @param api        REST api instance
     */
    public UserPrefsModel(DataSource dataSource, String profileId, AuthDelegate authDelegate, PrefsAPI api) {

        assert dataSource != null;
        assert profileId != null;
        assert authDelegate != null;
        assert api != null;

        mProfileID = profileId;
        mAuthDelegate = authDelegate;
        mPrefsAPI = api;
        mDataSource = dataSource;

        // The scheduler wraps this executor, so the executor has to exist before Schedulers.from
        // is called.
        mExecutor = initializeThreadPoolExecutor();
        mScheduler = Schedulers.from(mExecutor);
    }

    private ThreadPoolExecutor initializeThreadPoolExecutor() {
        // Core and maximum sizes are both kNumberOfExecutorThreads, with an unbounded queue, so
        // extra tasks wait in line and are not rejected.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(kNumberOfExecutorThreads, kNumberOfExecutorThreads, 0,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // Every worker gets the same name and the highest thread priority.
                        Thread thread = new Thread(r, "Personalization");
                        thread.setPriority(Thread.MAX_PRIORITY);
                        return thread;

                    }
                });
        // Starts both core threads now, so the first task does not pay for thread creation.
        executor.prestartAllCoreThreads();
        return executor;
    }

    /**
     * Read again on every call, so a refreshed token from the delegate takes effect on the next
     * request.
     */
    private String getAuthBearer() {
        return mAuthDelegate.getAuthTokenBearer();
    }


/**
     * Get Observable to listen for changes in Recently Watched Shows list.
     *
     * @return Observable that receives result of provider method calls.
     */
    @Override
    public synchronized Observable<Boolean> getRecentsObservable() {
        // The method is synchronized, so callers racing on the first request all get the same
        // subject.
        if (mRecentsPublisher == null) {
            mRecentsPublisher = PublishSubject.create();
        }

        return mRecentsPublisher;
    }

    private void notifyRecentsChanged() {
        if (mRecentsPublisher != null) {
            // Runs on whatever thread finished the change, which is usually a pool thread, so
            // subscribers are called there.
            mRecentsPublisher.onNext(true);
        }
    }

    /**
     * Synchronize the Recently Watched Shows list.
     *
     * Make REST API call to synchronize the recents list with server and outputs the list
     * into database. Subscribe to the Recents subject notifier to be notified once the
     * recents list is updated.
     */
    @Override
    public Single<List<RecentsEvent>> synchronizeRecents() {
        // The notification fires only after a sync succeeds; an error skips it and goes to the
        // subscriber. subscribeOn moves the blocking REST calls onto the pool.
        return syncRecentsWithServer().map(new Func1<List<RecentsEvent>, List<RecentsEvent>>() {
            @Override
            public List<RecentsEvent> call(List<RecentsEvent> recentsEvents) {
                notifyRecentsChanged();
                return recentsEvents;
            }
        }).subscribeOn(mScheduler);
    }

    /**
     * Synchronize the Recently Watched Shows list.
     *
     * @return recently watched events
     */
    private Single<List<RecentsEvent>> syncRecentsWithServer() {
        // The only difference between the two requests is the completed flag; both ask for up to
        // MAX_RECENT_ITEMS items.
        RecentsRequest completedRequest = new RecentsRequest.Builder().setCompleted(true).setLength(MAX_RECENT_ITEMS).build();
        RecentsRequest inProgressRequest = new RecentsRequest.Builder().setCompleted(false).setLength(MAX_RECENT_ITEMS).build();

        Single<List<RecentsEvent>> completedRecents = fetchRecents(completedRequest);
        // The two are combined with zip, which needs one list from each. If either fetch fails the
        // whole sync fails and the database is left as it was.
        Single<List<RecentsEvent>> inprogressRecents = fetchRecents(inProgressRequest);

        // Combine completed and in-progress recents
        return Observable.zip(completedRecents.toObservable(),
                inprogressRecents.toObservable(), new Func2<List<RecentsEvent>, List<RecentsEvent>, List<RecentsEvent>>() {
                    @Override
                    public List<RecentsEvent> call(List<RecentsEvent> completedRecents, List<RecentsEvent> inProgressRecents) {
                        // Completed events come first and in-progress events follow; the combined
                        // list is not sorted again.
                        List<RecentsEvent> recents = new ArrayList<>();
                        recents.addAll(completedRecents);
                        recents.addAll(inProgressRecents);

                        // Index 0 of each list is taken as its newest event. An empty list counts
                        // as 0, so if completed starts at 1500 and in-progress is empty the
                        // maximum is 1500.
                        long inProgressRecentsCreationTime = 0l;
                        // Newest creation time across both lists
                        if (MobiUtil.isValid(inProgressRecents)) {
                            inProgressRecentsCreationTime = inProgressRecents.get(0).getData().creation_time;
                        }

                        long completedRecentsCreationTime = 0l;
                        if (MobiUtil.isValid(completedRecents)) {
                            completedRecentsCreationTime = completedRecents.get(0).getData().creation_time;
                        }
                        // If both lists are empty the value passed is 0. Events are inserted only
                        // after the removal.
                        long maxCreationTime = Math.max(completedRecentsCreationTime, inProgressRecentsCreationTime);
                        // This action is performed to delete all the records which are out of sync with server
                        mDataSource.removeAllRecentsEventsByCreationTime(maxCreationTime);
                        // The same constant, 4, is passed for every event here, while
                        // addRecentEvent passes 5.
                        insertRecentsToDB(recents);
                        mLogger.debug("Synchronized Recents.");
                        return recents;
                    }
                }).toSingle();
    }

    private void insertRecentsToDB(List<RecentsEvent> recents) {
        // A null list inserts nothing. Each event is written under the current profile.
        if (recents != null) {
            for (RecentsEvent event : recents) {
                mDataSource.insertRecentsEvent(mProfileID, event, 4);
            }
        }
    }

    @Override
    public Single<List<RecentsEvent>> getLocalRecents() {
        // Reads only the database, with no session check, on a pool thread.
        return Single.fromCallable(new Callable<List<RecentsEvent>>() {
            @Override
            public List<RecentsEvent> call() throws Exception {
                return mDataSource.getAllRecentsEventsByProfileId(mProfileID);
            }
        }).subscribeOn(mScheduler);
    }

    /**
     * Method call to make API call and fetch the data requested by the caller.
     *
     * @param request object containing all the required filters for making the API call.
     * @return recent events satisfying the request.
     */
    @Override
    public Single<List<RecentsEvent>> fetchRecents(final RecentsRequest request) {
        Single<List<RecentsEvent>> result;
        // A null request or an invalid session gives an empty list at once, with no network call.
        if (request != null && isValidSession()) {
            // mRefTypes is read as comma-separated values. For example, "movie,episode" becomes
            // two flows, and each makes its own getRecents call. If the split gives no valid list,
            // one call is made with the raw value.
            List<String> refTypeList = MobiUtil.CSVToList(request.mRefTypes);
            Observable<String> refTypesVal;
            if(MobiUtil.isValid(refTypeList)){
                refTypesVal = Observable.from(refTypeList);
            } else {
                refTypesVal =  Observable.just(request.mRefTypes);
            }
            // getRecents blocks inside flatMap. This method adds no subscribeOn, so the calls run
            // on the subscribing thread; the callers in this class move that work onto the pool.
            Observable<List<RecentsEvent>> recentsObservable = refTypesVal.flatMap(new Func1<String, Observable<? extends List<RecentsEvent>>>() {
                @Override
                public Observable<? extends List<RecentsEvent>> call(String refTypes) {
                    //Fetch recents matching requested category
                    RecentsResponse response = mPrefsAPI.getRecents(
                            mProfileID,
                            getAuthBearer(),
                            request.mCategory,
                            request.mCompleted,
                            refTypes,
                            Integer.toString(request.mLength),
                            ""
                    );

                    List<RecentsEvent> recentEvents = new ArrayList<>();
                    // A null item list from the server gives an empty list for that ref type.
                    if (response.recentlist_items != null) {
                        for (RecentsListItem recent : response.recentlist_items) {
                            if (recent.completed) {
                                // A completed item's position is set to its duration, so it reads
                                // as fully played. This changes the response object itself.
                                recent.current_stream_position = recent.duration;
                            }
                            RecentsEvent event = new RecentsEvent(recent);
                            recentEvents.add(event);
                        }
                    }
                    return Observable.just(recentEvents);
                }
            });

            // Joins the accumulated list with the next one and sorts newest first by
            // creation_time, the order syncRecentsWithServer expects when it reads index 0.
            Func2<List<RecentsEvent>, List<RecentsEvent>, List<RecentsEvent>> mergeRecents = new Func2<List<RecentsEvent>, List<RecentsEvent>, List<RecentsEvent>>() {
                @Override
                public List<RecentsEvent> call(List<RecentsEvent> recentsEvents, List<RecentsEvent> recentsEvents2) {
                    List<RecentsEvent> recents = new ArrayList<>();
                    recents.addAll(recentsEvents);
                    recents.addAll(recentsEvents2);

                    // Sort descending by creation time
                    Collections.sort(recents, new Comparator<RecentsEvent>() {
                        @Override
                        public int compare(RecentsEvent recentsEvent, RecentsEvent recentsEvent2) {
                            return recentsEvent2.getData().creation_time.compareTo(recentsEvent.getData().creation_time);
                        }
                    });
                    return recents;
                }
            };

            // Reduce the lists emitted per ref type into a single list; mergeRecents merges each
            // emitted list with the list accumulated so far.
            Observable<List<RecentsEvent>> recentsListObs = Observable.create(new OnSubscribeReduce<>(recentsObservable, mergeRecents));
            // toSingle depends on the reduce emitting exactly one list.
            result = recentsListObs.take(request.mLength).toSingle();
        } else {
            // An already-completed Single, so subscribers get the empty list at once.
            result = ScalarSynchronousSingle.create(Collections.<RecentsEvent>emptyList());
        }
        return result;
    }

    @Override
    public Single<List<RecentsEvent>> getLocalRecents(final String category, final boolean completed) {
        return Single.fromCallable(new Callable<List<RecentsEvent>>() {
            @Override
            public List<RecentsEvent> call() throws Exception {
                // Filters stored events by category and completed flag for the current profile.
                return mDataSource.getAllRecentsEventsByCategory(mProfileID, category, completed);
            }
        }).subscribeOn(mScheduler);
    }

    @Override
    public Single<List<RecentsEvent>> getLocalRecents(final RecentsRequest recentsRequest) {
        // Syncs with the server, then reads the filtered rows from the database. The sync has no
        // subscribeOn here, so it runs on the subscribing thread.
        return syncRecentsWithServer().flatMap(new Func1<List<RecentsEvent>, Single<List<RecentsEvent>>>() {
            @Override
            public Single<List<RecentsEvent>> call(List<RecentsEvent> recentsEvents) {
                return getLocalRecents(recentsRequest.mCategory, Boolean.valueOf(recentsRequest.mCompleted));
            }
        }).onErrorResumeNext(new Func1<Throwable, Single<? extends List<RecentsEvent>>>() {
            @Override
            public Single<? extends List<RecentsEvent>> call(Throwable throwable) {
                // Any error, from the sync or from the first local read, falls back to a local
                // read, so the caller still gets cached rows.
                return getLocalRecents(recentsRequest.mCategory, Boolean.valueOf(recentsRequest.mCompleted));
            }
        });
    }

    /**
     * Gets the full history for specific recent event
     *
     * @param recentsEventId Identifier of the recent event to get history for
     */
    @Override
    public Single<List<RecentsEvent>> getRecentsHistory(final String recentsEventId) {
        // The session is checked when this method is called, not when the Single is subscribed.
        return !isValidSession() ?
                ScalarSynchronousSingle.create(Collections.<RecentsEvent>emptyList()) :
                Single.fromCallable(new Callable<List<RecentsEvent>>() {
                    @Override
                    public List<RecentsEvent> call() throws Exception {
                        // Blocks on the REST call inside fromCallable. Its exceptions reach the
                        // subscriber as errors.
                        RecentsResponse recentsHistory = mPrefsAPI.getRecentsHistory(mProfileID, getAuthBearer(), recentsEventId);
                        List<RecentsEvent> eventList = new ArrayList<>();
                        for (RecentsListItem recent : recentsHistory.recentlist_items) {
                            RecentsEvent event = new RecentsEvent(recent);
                            eventList.add(event);
                        }
                        mLogger.debug("Fetched Recent History Data.");
                        return eventList;
                    }
                }).subscribeOn(mScheduler);
    }

    /**
     * Adds a recents event to list
     *
     * @param eventItem parameters for the new recents item.
     */
    @Override
    public Single<Boolean> addRecentEvent(final RecentsListItem eventItem) {
        Single<Boolean> result;
        if(eventItem == null){
            result = ScalarSynchronousSingle.create(false);
        } else {
            // Values that cannot be parsed become -1 and are rejected. For example, position "120"
            // with duration "100" fails because 120 > 100. An unparsable duration (-1) rejects
            // every position of 0 or more.
            long current_stream_position = MobiUtil.parseLong(eventItem.current_stream_position, -1);
            long duration = MobiUtil.parseLong(eventItem.duration, -1);
            if (current_stream_position < 0 || current_stream_position > duration || MobiUtil.isEmpty(eventItem.ref_id) || MobiUtil.isEmpty(eventItem.ref_type)) {
                result = ScalarSynchronousSingle.create(false);
            } else {
                // Unlike removeRecentsEvent, the session is checked only when the Single is
                // subscribed.
                Single<Boolean> single = Single.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return isValidSession();
                    }
                });
                result = single.flatMap(new Func1<Boolean, Single<Boolean>>() {
                    @Override
                    public Single<Boolean> call(Boolean isValid) {
                        Single<Boolean> insertRes = ScalarSynchronousSingle.create(false);
                        if (isValid) {
                            // A failed sync is turned into null, so the add still goes ahead with
                            // data that may be out of date.
                            insertRes = syncRecentsWithServer().onErrorReturn(new Func1<Throwable, List<RecentsEvent>>() {
                                    @Override
                                    public List<RecentsEvent> call(Throwable throwable) {
                                        return null;
                                    }
                                }).flatMap(new Func1<List<RecentsEvent>, Single<Boolean>>() {
                                    @Override
                                    public Single<Boolean> call(List<RecentsEvent> recentsEvents) {
                                        Single<Boolean> insertRecents = Single.fromCallable(new Callable<Boolean>() {
                                            @Override
                                            public Boolean call() throws Exception {
                                                // Overwrites the caller's creation_time with the
                                                // current clock. The same value goes to the server
                                                // and to the local row.
                                                eventItem.creation_time = System.currentTimeMillis();
                                                //POST and insert
                                                RecentsPostData postData = new RecentsPostData(eventItem.ref_id, eventItem.ref_type, eventItem.em_format, eventItem.category, eventItem.duration,
                                                        eventItem.current_stream_position, eventItem.creation_time,
                                                        eventItem.percent_completed, eventItem.completed);
                                                // Add to server
                                                mPrefsAPI.addRecents(mProfileID, getAuthBearer(), postData);
                                                // insert into DB
                                                mDataSource.insertRecentsEvent(mProfileID, new RecentsEvent(eventItem), 5);
                                                mLogger.debug("Added item refId={} to Recents.", eventItem.ref_id);
                                                // Reached only after both the server call and the
                                                // database insert return. If addRecents throws, no
                                                // row is inserted and the error goes to the
                                                // subscriber.
                                                notifyRecentsChanged();
                                                return true;
                                            }
                                        });
                                        return insertRecents;
                                    }
                                });
                        }
                        return insertRes;
                    }
                }).subscribeOn(mScheduler);
            }
        }
        // A false result from validation is fixed at call time, while a valid event does no work
        // until subscribed.
        return result;
    }

    /**
     * Removes a recents event from list
     *
     * @param id unique identifier of the recent event.
     * @return {@code true} if the event is removed
     * {@code false} if the event can not be removed
     */
    @Override
    public Single<Boolean> removeRecentsEvent(final String id) {
        // Both checks happen at call time. An empty id or invalid session gives false with no
        // network call.
        if (MobiUtil.isEmpty(id) || !isValidSession()) {
            return ScalarSynchronousSingle.create(false);
        } else {
            // Sync errors are swallowed, so removal is tried even with a local list that may be
            // out of date.
            return syncRecentsWithServer().onErrorReturn(new Func1<Throwable, List<RecentsEvent>>() {
                    @Override
                    public List<RecentsEvent> call(Throwable throwable) {
                        return null;
                    }
                }).flatMap(new Func1<List<RecentsEvent>, Single<? extends Boolean>>() {
                    @Override
                    public Single<? extends Boolean> call(List<RecentsEvent> recentsEvents) {
                        return Single.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // The server is called first. If it throws, the local row stays,
                                // no notification is sent, and the Single fails.
                                mPrefsAPI.removeRecents(mProfileID, getAuthBearer(), id);
                                mDataSource.removeRecentsEvent(mProfileID, id);
                                notifyRecentsChanged();
                                return true;
                            }
                        });
                    }
                }).subscribeOn(mScheduler);
        }
    }//end removeRecentsEvent

    /**
     * Get the last know play position for a stream.
     *
     * @return The offset from the beginning where the stream was stopped, or 0 if unknown.
     */
    @Override
    public long getLastPlayedPosition(String refId) {
        // Runs synchronously on the caller's thread. A missing event or an unparsable position
        // both give 0.
        RecentsEvent event = mDataSource.getRecentsEventByRefId(mProfileID, refId);
        return event != null ?
                MobiUtil.parseLong(event.getData().current_stream_position, 0) : 0;
    }//end getLastPlayedPosition

    @Override
    public RecentsEvent getRecentsEvent(String refId) {
        // Synchronous database lookup; the result may be null when no event matches refId.
        return mDataSource.getRecentsEventByRefId(mProfileID, refId);
    }

    @Override
    public void getRecentlySearchedKeywords(final PrefsListenerAdapter listener) {

        // The listener is called on a pool thread, not on the thread that made the request.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> searchedKeywords = mDataSource.getSearchedKeywords(mProfileID);
                listener.onSearchKeywordQuerySuccess(searchedKeywords);
            }
        });
    }

    @Override
    public void addRecentlySearchedKeyword(final String keyword) {

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Insert comes before trim, so the new keyword counts toward the
                // MAX_RECENT_SEARCH_ITEMS limit.
                mDataSource.insertSearchKeyword(mProfileID, keyword);
                mDataSource.maintainSearchKeywordCount(mProfileID, MAX_RECENT_SEARCH_ITEMS);
            }
        });
    }


    @Override
    public void clearRecentlySearchedKeyword(final PrefsListenerAdapter listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener receives the data source's result, whatever its value, on a pool
                // thread.
                boolean isCleared = mDataSource.clearSearchedKeywords(mProfileID);
                listener.onSearchKeywordCleared(isCleared);
            }
        });
    }

    /**
     * Get Observable to listen for changes in Favorites list.
     *
     * @return Observable that receives result of provider method calls.
     */
    @Override
    public synchronized Observable<Boolean> getFavoritesObservable() {
        // Lazily created under the method lock, in the same way as the recents subject.
        if (mFavoritesPublisher == null) {
            mFavoritesPublisher = PublishSubject.create();
        }

        return mFavoritesPublisher;
    }

    private void notifyFavoritesChanged() {
        if (mFavoritesPublisher != null) {
            mFavoritesPublisher.onNext(true);
        }
    }

    @Override
    public Single<List<FavoriteListItem>> synchronizeFavorites() {
        // Checked eagerly here, and syncFavoritesWithServer checks again when it builds its chain.
        return !isValidSession() ? ScalarSynchronousSingle.create(Collections.<FavoriteListItem>emptyList()) :
                syncFavoritesWithServer().map(new Func1<List<FavoriteListItem>, List<FavoriteListItem>>() {
                    @Override
                    public List<FavoriteListItem> call(List<FavoriteListItem> favoriteListItems) {
                        notifyFavoritesChanged();
                        //Send back input with no modifications
                        return favoriteListItems;
                    }
                }).subscribeOn(mScheduler);
    }

    private Single<List<FavoriteListItem>> syncFavoritesWithServer() {
        Single<List<FavoriteListItem>> result;
        if (!isValidSession()) {
            result = ScalarSynchronousSingle.create(Collections.<FavoriteListItem>emptyList());
        } else {
            // Captured in a final local at call time, so the REST call and the inserts use the id
            // that was current when the chain was built.
            final String profileID = mProfileID;
            {
                result = Single.create(new Single.OnSubscribe<FavoriteList>() {
                    @Override
                    public void call(SingleSubscriber<? super FavoriteList> singleSubscriber) {
                        try {
                            // getFavorites takes the bearer first and the profile second, the
                            // reverse of the recents calls.
                            FavoriteList favorites = mPrefsAPI.getFavorites(getAuthBearer(), profileID);
                            // Only RetrofitError is caught and passed to onError here.
                            singleSubscriber.onSuccess(favorites);
                        } catch (RetrofitError error) {
                            //Pass the retrofit exception on to the subscriber
                            singleSubscriber.onError(error);
                        }
                    }
                }).flatMap(new Func1<FavoriteList, Single<List<FavoriteListItem>>>() {
                    @Override
                    public Single<List<FavoriteListItem>> call(FavoriteList favoriteList) {
                        // Replace local favorites with server favorites.
                        mDataSource.clearTable("favorites");
                        // clearTable is given only the table name before the server items are
                        // written back under profileID.
                        for (FavoriteListItem item : favoriteList.favoritelist_items) {
                            mDataSource.insertFavoriteItem(profileID, item);
                        }

                        mLogger.debug("Synchronized Favorites.");
                        // Returns the server list itself, which is also what was just inserted.
                        return ScalarSynchronousSingle.create(favoriteList.favoritelist_items);
                    }
                });
            }
        }
        return result;
    }

    @Override
    public Single<List<FavoriteListItem>> getFavorites() {
        // Reads the database only, with no session check, on a pool thread.
        return Single.create(new Single.OnSubscribe<List<FavoriteListItem>>() {
            @Override
            public void call(SingleSubscriber<? super List<FavoriteListItem>> singleSubscriber) {
                List<FavoriteListItem> favorites = mDataSource.getAllFavorites(mProfileID);
                singleSubscriber.onSuccess(favorites);
            }
        }).subscribeOn(mScheduler);
    }

    @Override
    public Single<Boolean> addFavorite(final String refId, final String refType) {
        Single<Boolean> result;

        // Any empty argument or an invalid session gives false at call time.
        if (MobiUtil.isEmpty(refId) || MobiUtil.isEmpty(refType) || !isValidSession()) {
            result = ScalarSynchronousSingle.create(false);
        } else {
            // A failed sync becomes null and the add still posts to the server.
            result = syncFavoritesWithServer().onErrorReturn(new Func1<Throwable, List<FavoriteListItem>>() {
                @Override
                public List<FavoriteListItem> call(Throwable throwable) {
                    return null;
                }
            }).map(new Func1<List<FavoriteListItem>, MultiRESTStatus>() {
                @Override
                public MultiRESTStatus call(List<FavoriteListItem> favoriteListItems) {
                    FavoriteListPostData postItemList = new FavoriteListPostData();
                    FavoriteListItemPostData postItem = new FavoriteListItemPostData();
                    postItem.ref_id = refId;
                    postItem.ref_type = refType;
                    postItemList.add(postItem);

                    MultiRESTStatus multiStatus = null;
                    try {
                        // The bearer comes before the profile id. A RetrofitError leaves
                        // multiStatus null, and the next step turns that into false.
                        multiStatus = mPrefsAPI.addFavorites(getAuthBearer(), mProfileID, postItemList);
                    } catch (RetrofitError error) {
                        //On failure the status stays null
                    }
                    return multiStatus;
                }
            }).map(new Func1<MultiRESTStatus, Boolean>() {
                @Override
                public Boolean call(MultiRESTStatus multiStatus) {
                    // Success needs a first status with a valid resource id. That server id is
                    // stored so removeFavorite can send it later.
                    if (multiStatus != null && MobiUtil.hasFirstItem(multiStatus.statuses)) {
                        Resource itemInfo = multiStatus.statuses.get(0).resource;
                        if (itemInfo != null && MobiUtil.isValid(itemInfo.id)) {
                            FavoriteListItem item = new FavoriteListItem();
                            item.ref_id = refId;
                            item.ref_type = refType;
                            item.id = itemInfo.id;
                            // Stamped with the local clock, not a server time.
                            item.created_time = System.currentTimeMillis();
                            mDataSource.insertFavoriteItem(mProfileID, item);
                            notifyFavoritesChanged();
                            return true;
                        }
                    }
                    return false;
                }
            })
                    .subscribeOn(mScheduler);
        }

        return result;
    }

    @Override
    public Single<Boolean> removeFavorite(final String refId) {
        Single<Boolean> result;
        // refId is not validated here; only the session decides the early false.
        if (!isValidSession()) {
            result = ScalarSynchronousSingle.create(false);
        } else {
            result = syncFavoritesWithServer().onErrorReturn(new Func1<Throwable, List<FavoriteListItem>>() {
                @Override
                public List<FavoriteListItem> call(Throwable throwable) {
                    return null;
                }
            }).map(new Func1<List<FavoriteListItem>, Boolean>() {
                @Override
                public Boolean call(List<FavoriteListItem> favoriteListItems) {
                    // Looks up the local row to get the server-side favorite id. If there is no
                    // row, nothing is sent and the result is still true.
                    FavoriteListItem item = mDataSource.getFavoriteItem(mProfileID, refId);
                    boolean result = true;

                    try {
                        if (item != null) {
                            String favoriteId = item.id;
                            // Removes on the server before the local row. A RetrofitError leaves
                            // the row and gives false.
                            mPrefsAPI.removeFavorites(getAuthBearer(), mProfileID, favoriteId);
                            mDataSource.removeFavoriteItem(mProfileID, refId);
                            notifyFavoritesChanged();
                        }
                    } catch (RetrofitError error) {
                        result = false;
                    }

                    return result;
                }
            }).subscribeOn(mScheduler);
        }
        return result;
    }//end removeFavorite

    @Override
    public boolean isFavorite(String refId) {
        // Synchronous lookup in the local database only, on the caller's thread.
        return mDataSource.getFavoriteItem(mProfileID, refId) != null;
    }//end isFavorite

    @Override
    public void destroyAllData() {
        //Remove history
        mDataSource.clearTable("recents");
        //Remove saved search keywords
        mDataSource.clearTable("search_keywords");
        //Remove favorites
        mDataSource.clearTable("favorites");

        // Nulls the profile id that isValidSession checks, after the three tables are cleared.
        mProfileID = null;
    }//end destroyAllData

    @Override
    public boolean isValidSession() {
        // Both the profile id and the current bearer must pass MobiUtil.isValid.
        return MobiUtil.isValid(mProfileID) && MobiUtil.isValid(getAuthBearer());
    }
}
