/*
 * Builds the startup sequence as one RxJava observable of sequence events. Config and dictionary
 * loading run in order on the IO scheduler, in parallel with A/B config loading. Then analytics
 * and logger initialization run in parallel with a chain of app checks, followed by the Play
 * Services check and filter manager init in parallel. Last come, in order, the vending refresh and
 * vending init, login restore and an anonymous vending update. The outer concat starts each group
 * only after the previous one completes, and an error from any task ends the whole sequence.
 */
package com.symerex.client.connect.core.new_sequencer;

import android.app.Activity;

import com.symerex.client.connect.core.login.Login;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Default startup sequence: configuration and dictionary loading, then logger initialization together with
 * the app checks, then asynchronous checks, and finally vending and login tasks.
 */
public class DefaultStartupSequenceProvider implements StartupSequenceProvider {
    public Observable<RXSequenceEvent> createStartUpSequence(Activity activity) {

        // Create sequential event tasks for immediate-start and/or not-allowed-to-be-interrupted tasks
        // Tasks in this group must be successfully completed before getting to mAppStartup state

        Observable<RXSequenceEvent> mandatoryInitializationSequence =
                Observable.merge(
                Observable.concat(
                    Observable.create(new RXSequencerTasks.LoadClientConfigSequencerTask(activity)),
                    Observable.create(new RXSequencerTasks.LoadClientDictionarySequencerTask(activity))

                ).subscribeOn(Schedulers.io())
                ,
                    Observable.create(new RXSequencerTasks.LoadABConfigSequencerTask(activity))
                            .subscribeOn(Schedulers.io())

                );

        // concat runs the checks one at a time, each starting after the previous one completes. An
        // empty carrier check completes at once, so the permission check follows directly.
        Observable<RXSequenceEvent> mandatoryAppChecks = Observable.concat(
                Observable.create(new RXSequencerTasks.AppCheckSequencerTask(activity)),
                createCarrierCheckTask(activity),
                Observable.create(new RXSequencerTasks.PermissionCheckSequencerTask(activity)),
                Observable.create(new RXSequencerTasks.ClearEasterEggOverridesSequencerTask(activity)),
                Observable.create(new RXSequencerTasks.DefaultLocaleCheckTask(activity)),
                Observable.create(new RXSequencerTasks.CheckNetworkSequencerTask(activity)),
                Observable.create(new RXSequencerTasks.SupportedMediaClassesSequencerTask(activity))).subscribeOn(Schedulers.newThread());

        // merge interleaves events from analytics init, logger init and the app-check chain, and
        // the group completes only when all three have completed.
        Observable<RXSequenceEvent> loggerMangerInitTasks =
                Observable.merge(Observable.create(new RXSequencerTasks.InitializeAnalyticsTrackerSequencerTask(activity))
                                .subscribeOn(Schedulers.newThread()),

                        Observable.create(new RXSequencerTasks.InitializeMobiLoggerSequencerTask(activity))
                                .subscribeOn(Schedulers.newThread()),

                        mandatoryAppChecks);

        Observable<RXSequenceEvent> mandatoryPreAsyncTasks = Observable.merge(
                Observable.create(new RXSequencerTasks.GooglePlayServicesCheck(activity)).subscribeOn(Schedulers.newThread()),
                Observable.create(new RXSequencerTasks.InitFilterManagerSequencerTask(activity)).subscribeOn(Schedulers.newThread()));

        // The vending refresh and vending init run in order on the IO scheduler. Login restore
        // starts only after vending init completes, and the anonymous vending update runs last.
        Observable<RXSequenceEvent> loginAndVendingTasks = Observable.concat(Observable.concat(Observable.create(new RXSequencerTasks.VendingRefreshSubscriptions(activity)),
                Observable.create(new InitVendingManagerTask(activity)))
                .subscribeOn(Schedulers.io()),
                Observable.create(new Login.RestoreLoginStateTask(activity)),
                Observable.create(new RXSequencerTasks.AnonymousVendingUpdate(activity))).subscribeOn(Schedulers.newThread());

          Observable<RXSequenceEvent> mandatoryStartUpSequence =
                  Observable.concat(
                          Observable.concat(mandatoryInitializationSequence, loggerMangerInitTasks),
                          mandatoryPreAsyncTasks,
                          loginAndVendingTasks
                  ).subscribeOn(Schedulers.newThread());

        return mandatoryStartUpSequence;
    }

    /**
     * Returns an empty observable, which completes immediately and adds no step. A subclass can
     * override this to insert a carrier check into the app-check chain.
     */
    protected Observable<RXSequenceEvent> createCarrierCheckTask(Activity activity) {
        return Observable.empty();
    }
}
