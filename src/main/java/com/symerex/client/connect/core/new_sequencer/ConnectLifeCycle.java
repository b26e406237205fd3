/*
 * Tracks the app lifecycle as a five-state machine driven by activity lifecycle callbacks. The
 * first resume moves from backgroundUninitialized to appStartUp, which registers a close-app
 * receiver and runs the startup sequence from the configured provider. A later resume from
 * background goes to appStartUp for a launcher intent, and otherwise to foregroundInitializing,
 * which reruns the sequence. When the sequence completes, the machine enters foregroundActive;
 * stopping the current activity returns it to a background state. The subscriber, the receiver and
 * the states share the subscription, the current activity and the queue of created activities, and
 * a "cancelled" sequence event makes the receiver finish every queued activity.
 */
package com.symerex.client.connect.core.new_sequencer;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.statemachine.StateMachine;
import com.symerex.client.connect.core.statemachine.StateMachineAction;
import com.symerex.client.connect.core.statemachine.StateMachineContext;
import com.symerex.client.connect.core.statemachine.StateMachineState;
import com.symerex.client.connect.core.statemachine.StateMachineTransition;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.ControllerManager;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.util.ServerClock;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The constructor builds every state and transition and starts in backgroundUninitialized; after
 * that, the lifecycle callbacks and the startup subscriber dispatch all the transitions shown
 * here.
 */
public final class ConnectLifeCycle extends StateMachine implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "LIFECYCLE";

    /**
     * Names of the app lifecycle states
     */
    private static final class STATES {
        /**
         * These names are matched case-insensitively against the context's current state name.
         */
        public static final String BACKGROUND = "background";
        public static final String FOREGROUND_ACTIVE = "foregroundActive";
        public static final String FOREGROUND_INITIALIZING = "foregroundInitializing";
        public static final String APP_START_UP = "appStartUp";
        public static final String BACKGROUND_UNINITIALIZED = "backgroundUninitialized";
    }

    private static final class TRANSITIONS {
        /**
         * These keys are the names passed to dispatch, and each is bound to one transition in
         * createStateMachine.
         */
        public static final String BACKGROUND_TO_FOREGROUND_INIT = "backgroundToForegroundInitializing";
        public static final String FOREGROUND_INIT_TO_FOREGROUND_ACTIVE = "foregroundInitializingToForegroundActive";
        public static final String FOREGROUND_ACTIVE_TO_BACKGROUND = "foregroundActiveToBackground";
        public static final String FOREGROUND_INIT_TO_BACKGROUND = "foregroundInitToBackground";

        public static final String APP_START_UP_TO_BACKGROUND_UNINITIALIZED = "appStartUpToBackgroundUninitialized";
        public static final String BACKGROUND_UNINITIALIZED_TO_APP_START_UP = "backgroundUninitializedToAppStart";
        public static final String BACKGROUND_TO_APP_START_UP = "backgroundToAppStart";
        public static final String APP_START_UP_TO_FOREGROUND_ACTIVE = "appStartUpToForegroundActive";

    }

    /**
     * Set of states
     */
    private StateMachineState mForegroundInitializing;
    private StateMachineState mForegroundActive;
    private StateMachineState mBackground;
    // this state is entered when the app is launched
    private StateMachineState mAppStartup;
    private StateMachineState mBackgroundUninitialized;

    /**
     * Transition set
     */
    private StateMachineTransition mBackgroundToForegroundInitializing;
    private StateMachineTransition mForegroundActiveToBackground;
    private StateMachineTransition mForegroundInitializingToForegroundActive;
    private StateMachineTransition mForegroundInitializingToBackground;
    private StateMachineTransition mAppStartUpToForegroundActive;
    private StateMachineTransition mAppStartUpToBackgroundUninitialized;
    private StateMachineTransition mBackgroundUninitializedToAppStartUp;
    private StateMachineTransition mBackgroundToAppStartUp;

    /**
     * Actual sequencer observable and subscription for the start up sequence (at startup and when foregrounding
     * from app background)
     */
    private Observable<RXSequenceEvent> mStartUpSequenceObservable;
    /**
     * Non-null only while a startup sequence is subscribed. Stopping or cancelling resets it to
     * null, and startInitializeSequence subscribes only when it is null.
     */
    private Subscriber<RXSequenceEvent> mStartUpSequencerSubscription;

    // Monitor current activity in foreground (mostly for sequence startup)
    private WeakReference<Activity> mWeakCurActivity;
    // queue to monitor all created activities
    private Queue<WeakReference<Activity>> mCurrentActivitiesQueue = new LinkedList<>();

    /**
     * Registered on entering appStartUp when an activity is alive; it unregisters itself once it
     * has handled a broadcast.
     */
    private CloseAppBroadcastReceiver mCloseAppReceiver;


    public final boolean isAppBackgrounded() {
        // A case-insensitive comparison against the state constant, so the result depends only on
        // the current state's name.
        return mStateMachineContext.getCurrentStateName().equalsIgnoreCase(STATES.BACKGROUND);
    }

    public final boolean isAppForegroundActive() {
        return mStateMachineContext.getCurrentStateName().equalsIgnoreCase(STATES.FOREGROUND_ACTIVE);
    }

    private void setUpSubscription() {
        // A fresh subscriber is made each time because an RxJava Subscriber stays unsubscribed
        // once unsubscribed and cannot be reused.
        mStartUpSequencerSubscription = new StartUpSequencerSubscription();
    }

    private class StartUpSequencerSubscription extends Subscriber<RXSequenceEvent> {

        @Override
        public void onCompleted() {
            // Completion advances to foregroundActive from either foregroundInitializing or
            // appStartUp. In any other state the event is ignored.
            if (mStateMachineContext.getCurrentStateName().equalsIgnoreCase(STATES.FOREGROUND_INITIALIZING) == true) {
                mStateMachineContext.dispatch(TRANSITIONS.FOREGROUND_INIT_TO_FOREGROUND_ACTIVE);
            } else if (mStateMachineContext.getCurrentStateName().equalsIgnoreCase(STATES.APP_START_UP) == true) {
                mStateMachineContext.dispatch(TRANSITIONS.APP_START_UP_TO_FOREGROUND_ACTIVE);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Only appStartUp has a way out on error. From any other state the machine stays put,
            // and the error alert is queued in every case.
            if (mStateMachineContext.getCurrentStateName().equalsIgnoreCase(STATES.APP_START_UP)) {
                /** the error was thrown on the app startup so transition out of there **/
                mStateMachineContext.dispatch(TRANSITIONS.APP_START_UP_TO_BACKGROUND_UNINITIALIZED);
            }
            new ErrorAlert.Builder(ErrorType.GENERIC_ERROR).sequenceError().exception(e).queue();
        }

        @Override
        public void onNext(RXSequenceEvent rxSequenceEvent) {
            // A "cancelled" event drops the subscription and broadcasts the close-app action,
            // which the registered receiver answers by finishing the tracked activities.
            if (rxSequenceEvent.getEventType().equals("cancelled")) {
                mStartUpSequencerSubscription.unsubscribe();
                mStartUpSequencerSubscription = null;

                // the sequence was cancelled, so close the app
                Intent killIntent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
                LocalBroadcastManager.getInstance(mWeakCurActivity.get()).sendBroadcast(killIntent);
            }
        }
    }

    /**
     * Static and read each time a sequence starts, so a replacement provider takes effect for
     * every sequence started after it is set.
     */
    private static StartupSequenceProvider sStartupSequenceProvider = new DefaultStartupSequenceProvider();

    public static void setStartupSequenceProvider(StartupSequenceProvider sequenceProvider) {
        sStartupSequenceProvider = sequenceProvider;
    }

    /**
     * Called whenever the user brings the app into the foreground.
     */
    private void startInitializeSequence() {
        Activity curActivity = mWeakCurActivity.get();
        // observeOn puts the subscriber's callbacks, which dispatch transitions and show alerts,
        // on the main thread. cache lets later callers of getStartUpSequence receive the events
        // already emitted without running the tasks again. The observable is rebuilt even when no
        // activity is alive.
        mStartUpSequenceObservable = sStartupSequenceProvider.createStartUpSequence(curActivity).observeOn(AndroidSchedulers.mainThread()).cache();

        // Unsubscribe first if there is a sequence currently in progress (probably shouldn't happen)
        if (mStartUpSequencerSubscription != null) {
            stopInitializeSequence();
        }

        // Launch sequence
        if (mStartUpSequencerSubscription == null && curActivity != null) {
            // With a null activity nothing subscribes, so the sequence does not run and no
            // completion moves the state on.
            setUpSubscription();
            mStartUpSequenceObservable.subscribe(mStartUpSequencerSubscription);
        }
    }

    private void stopInitializeSequence() {
        // Does nothing when no sequence is subscribed, so exit actions and the close-app receiver
        // can call it at any time.
        if (mStartUpSequencerSubscription != null) {
            mStartUpSequencerSubscription.unsubscribe();
            mStartUpSequencerSubscription = null;
        }
    }

    /**
     * @return startUpSequence
     */
    public final Observable<RXSequenceEvent> getStartUpSequence() {
        // Null until the first startup sequence has been built.
        return mStartUpSequenceObservable;
    }

    /**
     * Creates the state machine
     */
    private void createStateMachine() {
        // The second action is the exit action. On entry, the receiver is registered only when the
        // current activity is still alive, and the sequence is then started.
        mAppStartup = new StateMachineState(ConnectLifeCycle.STATES.APP_START_UP, new StateMachineAction() {
            @Override
            public void run() {
                Activity curActivity = mWeakCurActivity.get();
                if (curActivity != null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.symerex.mobiconnect.CLOSE_APP");
                    mCloseAppReceiver = new CloseAppBroadcastReceiver();
                    LocalBroadcastManager.getInstance(curActivity).registerReceiver(mCloseAppReceiver, filter);
                }
                startInitializeSequence();
            }
        }, new StateMachineAction() {
            @Override
            public void run() {
                // Leaving appStartUp always stops the sequence. The first-launch event is logged
                // once, after which the stored launch type and the first-time flag are cleared, so
                // later exits skip this block.
                stopInitializeSequence();
                if (SharedPrefsManager.getInstance().isAppLaunchFirstTime()) {
                    Analytics.logAppFirstLaunch(SharedPrefsManager.getInstance().getAppLaunchType());
                    SharedPrefsManager.getInstance().removePreference("app_launch_type");
                    SharedPrefsManager.getInstance().setAppLaunchFirstTime(false);
                }
            }
        });

        // Each return from background through this state reruns the whole startup sequence, and
        // leaving the state unsubscribes it, so backgrounding midway stops the remaining tasks.
        mForegroundInitializing = new StateMachineState(ConnectLifeCycle.STATES.FOREGROUND_INITIALIZING, new StateMachineAction() {
            @Override
            public void run() {
                startInitializeSequence();
            }
        }, new StateMachineAction() {
            @Override
            public void run() {
                stopInitializeSequence();
            }
        });

        // Entering foregroundActive registers the network receiver, starts looking for receiver
        // devices and starts the server clock. Entering background undoes all three.
        mForegroundActive = new StateMachineState(ConnectLifeCycle.STATES.FOREGROUND_ACTIVE, new StateMachineAction() {
            @Override
            public void run() {
                Activity curActivity = mWeakCurActivity.get();
                if (curActivity != null) {
                    NetworkManager.getInstance().registerReceiver(curActivity.getApplicationContext());
                    ControllerManager.getInstance().startDeviceDiscovery(curActivity.getApplicationContext());
                    // Only activities extending BaseActivity log the launch event.
                    if (curActivity instanceof BaseActivity) {
                        ((BaseActivity) curActivity).logAppLaunchEvent();
                    }
                }
                //Start Server Clock.
                ServerClock.getInstance().start();
            }
        }, null);

        mBackground = new StateMachineState(ConnectLifeCycle.STATES.BACKGROUND, new StateMachineAction() {
            @Override
            public void run() {
                Activity curActivity = mWeakCurActivity.get();
                // If the activity has been collected, the network receiver is not unregistered
                // here, while discovery and the clock are stopped regardless.
                if (curActivity != null) {
                    NetworkManager.getInstance().unregisterReceiver(curActivity.getApplicationContext());
                }
                ControllerManager.getInstance().stopDeviceDiscovery();
                //Stop Server Clock.
                ServerClock.getInstance().stop();
            }
        }, null);

        // The initial state, and the target when appStartUp fails or is stopped. The next resume
        // moves from it to appStartUp, which starts the sequence over.
        mBackgroundUninitialized = new StateMachineState(ConnectLifeCycle.STATES.BACKGROUND_UNINITIALIZED, new StateMachineAction() {
            @Override
            public void run() {
                // BackgroundUninitialized will automatically get legit app state on launch when onActivityResumed is called
                // do nothing
            }
        }, null);

        // Create transitions
        mForegroundActiveToBackground = new StateMachineTransition(mForegroundActive, mBackground, null);
        mBackgroundToForegroundInitializing = new StateMachineTransition(mBackground, mForegroundInitializing, null);
        mForegroundInitializingToForegroundActive = new StateMachineTransition(mForegroundInitializing, mForegroundActive, null);
        mForegroundInitializingToBackground = new StateMachineTransition(mForegroundInitializing, mBackground, null);
        mBackgroundToAppStartUp = new StateMachineTransition(mBackground, mAppStartup, null);
        mBackgroundUninitializedToAppStartUp = new StateMachineTransition(mBackgroundUninitialized, mAppStartup, null);
        mAppStartUpToForegroundActive = new StateMachineTransition(mAppStartup, mForegroundActive, null);
        mAppStartUpToBackgroundUninitialized = new StateMachineTransition(mAppStartup, mBackgroundUninitialized, null);

        // Add top-level states
        addState(mForegroundInitializing);
        addState(mForegroundActive);
        addState(mBackground);
        addState(mAppStartup);
        addState(mBackgroundUninitialized);

        // Add transitions
        addTransition(TRANSITIONS.BACKGROUND_TO_FOREGROUND_INIT, mBackgroundToForegroundInitializing);
        addTransition(TRANSITIONS.FOREGROUND_INIT_TO_FOREGROUND_ACTIVE, mForegroundInitializingToForegroundActive);
        addTransition(TRANSITIONS.FOREGROUND_ACTIVE_TO_BACKGROUND, mForegroundActiveToBackground);
        addTransition(TRANSITIONS.FOREGROUND_INIT_TO_BACKGROUND, mForegroundInitializingToBackground);
        addTransition(TRANSITIONS.BACKGROUND_TO_APP_START_UP, mBackgroundToAppStartUp);
        addTransition(TRANSITIONS.APP_START_UP_TO_FOREGROUND_ACTIVE, mAppStartUpToForegroundActive);
        addTransition(TRANSITIONS.APP_START_UP_TO_BACKGROUND_UNINITIALIZED, mAppStartUpToBackgroundUninitialized);
        addTransition(TRANSITIONS.BACKGROUND_UNINITIALIZED_TO_APP_START_UP, mBackgroundUninitializedToAppStartUp);

        // Assign initial state
        mStateMachineContext = new StateMachineContext(mBackgroundUninitialized, null);
    }


    // ****************************************************************
    // * Implement ActivityLifecycleCallbacks
    // ****************************************************************

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String savedInstanceString = "null";
        if (savedInstanceState != null) {
            savedInstanceString = savedInstanceState.toString();
        }
        // Every created activity is queued by weak reference so the close-app receiver can finish
        // them all. In this class, only that receiver removes entries.
        mCurrentActivitiesQueue.offer(new WeakReference<>(activity));
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // The resumed activity becomes the current one in every state, and later entry actions and
        // the stop check read it.
        mWeakCurActivity = new WeakReference<>(activity);
        if (mStateMachineContext.getCurrentStateName().equalsIgnoreCase(STATES.BACKGROUND_UNINITIALIZED)) {
            mStateMachineContext.dispatch(TRANSITIONS.BACKGROUND_UNINITIALIZED_TO_APP_START_UP);
        } else if (mStateMachineContext.getCurrentStateName().equalsIgnoreCase(STATES.BACKGROUND)) {
            // a launcher intent restarts the app, anything else only re-initializes it
            Intent intent = mWeakCurActivity.get().getIntent();
            // The action comparison also rejects a null action. For example, an intent with
            // ACTION_MAIN but no launcher category goes to foregroundInitializing.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equalsIgnoreCase(intent.getAction())) {
                mStateMachineContext.dispatch(TRANSITIONS.BACKGROUND_TO_APP_START_UP);
            } else {
                mStateMachineContext.dispatch(TRANSITIONS.BACKGROUND_TO_FOREGROUND_INIT);
            }
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Only the stop of the most recently resumed activity counts as backgrounding. When moving
        // between the app's own activities, Android resumes the next one before stopping the
        // previous one, so that stop is ignored.
        if (mWeakCurActivity != null && mWeakCurActivity.get() == activity) {
            if (mStateMachineContext.getCurrentStateName().equalsIgnoreCase(STATES.FOREGROUND_ACTIVE)) {
                mStateMachineContext.dispatch(TRANSITIONS.FOREGROUND_ACTIVE_TO_BACKGROUND);
            } else if (mStateMachineContext.getCurrentStateName().equalsIgnoreCase(STATES.FOREGROUND_INITIALIZING)) {
                mStateMachineContext.dispatch(TRANSITIONS.FOREGROUND_INIT_TO_BACKGROUND);
            } else if (mStateMachineContext.getCurrentStateName().equalsIgnoreCase(STATES.APP_START_UP)) {
                // Stopping during appStartUp drops back to backgroundUninitialized, and
                // appStartUp's exit action stops the running sequence.
                mStateMachineContext.dispatch(TRANSITIONS.APP_START_UP_TO_BACKGROUND_UNINITIALIZED);
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        String outStateString = "null";
        if (outState != null) {
            outStateString = outState.toString();
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    /**
     * Finishes all tracked activities, clears the location checker and stops the startup sequence.
     */
    private final class CloseAppBroadcastReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Drains the whole queue, finishing each activity that is still alive and dropping
            // references that were already collected.
            while (mCurrentActivitiesQueue.isEmpty() == false) {
                final Activity activityToKill = mCurrentActivitiesQueue.poll().get();
                if (activityToKill != null) {
                    activityToKill.finish();
                }
            }
            // It then clears the location checker, stops any running sequence and unregisters
            // itself, so the next appStartUp entry registers a fresh receiver.
            LocationChecker.getInstance(context.getApplicationContext()).clearLocationChecker();
            stopInitializeSequence();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    /**
     * Builds the states and transitions and sets the initial state, so the callbacks can dispatch
     * as soon as the instance exists.
     */
    public ConnectLifeCycle() {
        createStateMachine();
    }
}
