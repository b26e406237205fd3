/*
 * Base class for one screen section that loads a list of ContentData from a ContentDataSource and
 * stores the result, or the error, on itself. getData builds a cold observable that runs the
 * source query (capped by setMaxResults), collects the items into one list on a new thread, stores
 * that list, calls the subclass hooks onDataReceived or onErrorOccurred, and emits the section
 * itself. Call reset before reloading so that the source and the previous list are cleared.
 * DataSectionModel relies on getThrowable after loading to tell whether the section failed.
 */
package com.symerex.client.connect.core.datasources;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Class represents each data section on full screen, which contains the list of {@link ContentData} data.
 */
public abstract class DataSection {
    // Size restriction for each data section.
    public static final int SECTION_SIZE = 10;

    /**
     * Replaced with a new list on every load rather than filled in place, so a list returned
     * earlier by getContentData keeps its old items.
     */
    protected List<ContentData> mContentData = new ArrayList<>();
    private Throwable mThrowable;
    protected Object mRequestData;

    private boolean mIsEnabled;
    /**
     * Zero means no cap; any other value limits how many items getData keeps.
     */
    private int mMaxElements;
    protected final ContentDataSource mContentSource;

    protected DataSection(ContentDataSource.Type sectionType) {
        this(ContentDataSourceFactory.createSource(sectionType));
    }

    protected DataSection(ContentDataSource dataSource) {
        mContentSource = dataSource;
        mIsEnabled = true;
        mThrowable = null;
        mRequestData = null;
        mMaxElements = 0;
    }

    /**
     * Clears both the source and the cached list; DataSectionModel calls this on every section
     * before each loadData.
     */
    protected final void reset() {
        mContentSource.clear();
        mContentData.clear();
    }

    /**
     * Stores the cap locally for take() in getData and also passes it to the source.
     */
    public final void setMaxResults(int maxResults) {
        mMaxElements = maxResults;
        mContentSource.setMaxResults(maxResults);
    }

    protected abstract void onDataReceived();

    protected abstract void onErrorOccurred(Throwable throwable);

    public final List<ContentData> getContentData() {
        return mContentData;
    }

    public final Throwable getThrowable() {
        return mThrowable;
    }

    public final void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public ContentDataSource.Type getDataSourceType() {
        return mContentSource.getType();
    }

    public boolean isPending() {
        return mContentSource.isPending();
    }

    /**
     * Nothing is requested until the returned observable is subscribed; only the error reset below
     * happens at call time.
     */
    public Observable<DataSection> getData() {
        // Reset throwable before request data.
        mThrowable = null;

        Observable<DataSection> requestObservable;
        // A disabled section still calls onDataReceived and emits itself, now with an empty list,
        // so callers treat it like a section that loaded nothing.
        if (!mIsEnabled) { // Return empty data if not enabled.
            mContentData = new ArrayList<>();
            onDataReceived();
            requestObservable = Observable.just(this);
        } else {
            // Create request observable.
            Observable<ContentData> rawObservable = (mMaxElements != 0) ?
                    mContentSource.getData(mRequestData).take(mMaxElements) : mContentSource.getData(mRequestData);

            // Example: with a cap of 3 and a source emitting 5 items, take(3) and toList yield a
            // 3-item list that becomes mContentData.
            requestObservable = rawObservable
                    .toList()
                    .subscribeOn(Schedulers.newThread())
                    .doOnNext(new Action1<List<ContentData>>() {
                        @Override
                        public void call(List<ContentData> contentDatas) {
                            // Runs on the thread that emits the list, not on the caller's thread,
                            // so onDataReceived must not assume the main thread.
                            mContentData = contentDatas;
                            onDataReceived();
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // doOnError only records the failure; the error still reaches the
                            // subscriber, which in DataSectionModel turns it into a per-section
                            // failure callback.
                            mThrowable = throwable;
                            mContentData = new ArrayList<>();
                            onErrorOccurred(throwable);
                        }
                    })
                    .map(new Func1<List<ContentData>, DataSection>() {
                        @Override
                        public DataSection call(List<ContentData> contentDatas) {
                            // Emits the section itself so that callers read results through
                            // getContentData and getThrowable.
                            return DataSection.this;
                        }
                    });
        }
        return requestObservable;
    }
}
