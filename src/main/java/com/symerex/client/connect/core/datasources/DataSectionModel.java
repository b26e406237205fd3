/*
 * Loads every registered DataSection of one screen in parallel and reports progress through a
 * DataSectionListener. loadData resets all sections, merges their getData observables, reports
 * each section as loaded or failed on the main thread, then gathers them all and calls
 * onAllSectionsLoaded once with the error of a failed section, if any. The request runs on a new
 * thread and delivers results on the Android main thread; cancelRequests unsubscribes it.
 * Subclasses register sections with addSection, normally before the first loadData.
 */
package com.symerex.client.connect.core.datasources;

import android.content.Context;

import com.symerex.client.connect.core.util.rx.EmptySubscriber;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Model represents the full screen which contains multiple sub sections, each section will be mapped into
 * a {@link DataSection} object.
 */
public abstract class DataSectionModel {
    protected final Context mContext;
    private DataSectionListener mSectionListener;
    private List<DataSection> mSections = new ArrayList<>();
    /**
     * Holds the subscription from the latest loadData so that cancelRequests can stop it.
     */
    private Subscription mRequestSubscription;

    public DataSectionModel(Context context, DataSectionListener sectionListener) {
        mContext = context;
        mSectionListener = sectionListener;
    }

    private void resetData() {
        for (DataSection section : mSections) {
            section.reset();
        }
    }

    protected final void addSection(DataSection section) {
        if (mSections == null) {
            mSections = new ArrayList<>();
        }
        mSections.add(section);
    }

    /**
     * Load data for each section into model, data is ready to use as soon as {@link DataSectionListener}'s
     * callback {@link DataSectionListener#onAllSectionsLoaded(Throwable)} is called.
     */
    public final void loadData() {
        // Reset the data before load.
        resetData();

        Observable<List<DataSection>> requestObservable = Observable
                .from(mSections)
                .flatMap(new Func1<DataSection, Observable<DataSection>>() {
                    @Override
                    public Observable<DataSection> call(final DataSection section) {
                        // Each section's callback is moved to the main thread before the listener
                        // is called, so listeners may touch the UI.
                        return section.getData()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        mSectionListener.onSectionLoaded(section.getDataSourceType());
                                    }
                                })
                                .onErrorReturn(new Func1<Throwable, DataSection>() {
                                    // Turning the error into a normal item keeps one failing
                                    // section from ending the merged stream, so the other sections
                                    // still load and toList still emits.
                                    @Override
                                    public DataSection call(Throwable throwable) {
                                        mSectionListener.onSectionFailed(section.getDataSourceType(), throwable);
                                        return section;
                                    }
                                });
                    }
                })
                .toList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        mRequestSubscription = requestObservable.subscribe(new EmptySubscriber<List<DataSection>>() {
            @Override
            public void onNext(List<DataSection> sections) {
                Throwable throwable = null;
                for (DataSection section : mSections) {
                    MobiUtil.hasFirstItem(section.getContentData());

                    if (section.getThrowable() != null) {
                        throwable = section.getThrowable();
                    }
                }
                mSectionListener.onAllSectionsLoaded(throwable);
            }

            @Override
            public void onError(Throwable throwable) {
                // Reached only for errors outside the per-section onErrorReturn handlers, because
                // those already turn section errors into items.
                mSectionListener.onAllSectionsLoaded(throwable);
            }
        });
    }

    public final void cancelRequests() {
        if (mRequestSubscription != null) {
            mRequestSubscription.unsubscribe();
        }
    }

    /**
     * True as soon as any section's source reports a pending request.
     */
    public final boolean isPending() {
        boolean isPending = false;
        for (DataSection section : mSections) {
            if (section.isPending()) {
                isPending = true;
                break;
            }
        }
        return isPending;
    }

    /**
     * True if at least one section currently holds a non-empty list.
     */
    protected final boolean hasData() {
        boolean hasData = false;
        for (DataSection section : mSections) {
            if (!section.getContentData().isEmpty()) {
                hasData = true;
                break;
            }
        }
        return hasData;
    }

    /**
     * Returns the live list, so changes made by the caller affect later loads.
     */
    protected final List<DataSection> getSections()
    {
        return mSections;
    }
}
