package com.symerex.client.connect.core.datasources;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.internal.operators.OperatorDoOnUnsubscribe;

/**
 * Abstract ContentDataSource is a model to fetch data
 * from backend from different sources
 */
public abstract class ContentDataSource {
    /**
     * A marker meaning no limit; nothing here checks for it, so subclasses must interpret it.
     */
    public static final int NO_MAX_RESULTS = -1;

    public enum Type {
        NETWORK,
        CHANNEL,
        SERIES,
        CLIP,
        MUSIC,
        MOVIE,
        VOD,
        RECOMMENDATION,
        RECENTLY_WATCHED,
        AGGREGATOR_LIST,
        FAVORITES,
        SEARCH_RESULT,
        MARKETING,
        RELATED_CONTENT,
        FULL_SEARCH_QUERY,
        LIVE,
        OFFER,
        UNKNOWN
    }

    private final ContentDataSource.Type mType;

    /** offset returns next offset */
    private int mOffset;

    /**
     * Source length or maximum number of items to load per page (request)
     */
    int mMaxResults;

    // Has more data if observable still returns data
    private boolean mHasMoreData;

    // Is Source Observable Currently Loading
    private boolean mIsPending;

    /**
     * Each page loads up to 100 items unless setMaxResults changes it.
     */
    protected ContentDataSource(ContentDataSource.Type type) {
        mType = type;
        mMaxResults = 100;
        mHasMoreData = true;
        mIsPending = false;
    }

    /**
     * Equals the total number of items emitted since the last clear, which subclasses can use as
     * the next page offset.
     */
    final int getOffset() {
        return mOffset;
    }

    public void setHasMoreData(boolean moreData) {
        mHasMoreData = moreData;
    }

    /**
     * Resets paging state only; mIsPending and mMaxResults are left alone.
     */
    public final void clear() {
        mOffset = 0;
        mHasMoreData = true;
    }

    /**
     * @return true if source has more data to load
     */
    public final boolean hasMoreData() {
        return mHasMoreData;
    }

    public final void setMaxResults(int n) {
        mMaxResults = n;
    }

    public final boolean isPending() {
        return mIsPending;
    }

    public final Type getType() {
        return mType;
    }

    /**
     * Returns an Observable that emits 0 or more contents from data source
     *
     * @return Observable - rx
     */
    public final Observable<ContentData> getData(Object requestData) {
        // Set before the observable is created, so it reads true even if no one subscribes; only
        // unsubscribe clears it.
        mIsPending = true;

        Observable<ContentData> observable = createObservable(requestData);
        // Counts items as they pass, so the offset grows across calls until clear is called;
        // resubscribing counts emissions again.
        observable = observable.doOnNext(new Action1<ContentData>() {
            @Override
            public void call(ContentData contentData) {
                // each emitted item advances the offset
                mOffset++;

            }
        });
        // Fires on unsubscribe, which in RxJava 1 also happens after completion or error, so
        // pending is cleared in all three cases.
        Action0 onUnsubscribe = new Action0() {
            @Override
            public void call() {
                mIsPending = false;
            }
        };
        return observable
                .lift(new OperatorDoOnUnsubscribe<ContentData>(onUnsubscribe));
    }

    /**
     * Defaults to null; subclasses that need request parameters override it, and the result is
     * passed to getData.
     */
    public Object createRequestData() {
        return null;
    }

    /**
     * Returns an Observable that emits 0 or more contents from data source
     *
     * @return Observable - rx
     */
    protected abstract Observable<ContentData> createObservable(Object requestData);

    public abstract boolean requiresAuth();

}
