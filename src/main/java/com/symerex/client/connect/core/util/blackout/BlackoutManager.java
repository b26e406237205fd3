/*
 * Periodically checks whether purchased channels with blackout-flagged programs may be watched at
 * the device's current location, and keeps the per-channel answers for synchronous queries.
 * initBlackout first asks whether any channel is blackout-capable; only then does
 * initHeartbeatObservable build a one-second pipeline. Each tick resolves a location key, narrows
 * the channels, asks the Core API about each one, and swaps the gathered results into
 * mBlackedOutChannels. Each tick's result list is pushed into a PublishSubject that other classes
 * join through subscribeToHeartbeat. mHeartbeatErrorOccured is shared state: while it is set, both
 * query methods answer true for every channel.
 */
package com.symerex.client.connect.core.util.blackout;

import android.location.Address;
import android.location.Location;
import android.util.SparseArray;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.GuideListenerAdapter;
import com.symerex.client.guide.Program;
import com.symerex.client.guide.ProgramsResponse;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.BlackoutResponse;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkType;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.VendingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.charmas.android.reactivelocation.observables.geocode.ReverseGeocodeObservable;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.operators.OperatorTakeUntilPredicate;
import rx.internal.operators.OperatorUnsubscribeOn;
import rx.internal.util.InternalObservableUtils;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Manager that encapsulates getting blackout info from Core
 */
public class BlackoutManager
{
    public static final String TAG = BlackoutManager.class.getSimpleName();

    /**
     * Location key that makes getBlackoutResponse call the IP-based endpoint instead of the
     * zip-code one; getCurrentAddress returns it whenever the network is not Wi-Fi.
     */
    public static final String IP_CHECK = "ip_check";

    public static final int RESTART_HEARTBEAT_DELAY = 15;

    public static final int CHECK_INTERVAL = 300;

    /**
     * Reach of the program window before the half-hour-aligned start in getProgramsByChannel:
     * 7,200,000 ms is two hours.
     */
    public static final int TIME_FRAME_BOTTOM_MILLIS = 7200000;

    /**
     * Reach of the program window after the aligned start: 1,800,000 ms is thirty minutes.
     */
    public static final int TIME_FRAME_UPPER_MILLIS = 1800000;

    /**
     * Created lazily; whichever of getInstance or createMockInstance runs first decides the
     * dependencies for the life of the process.
     */
    private static BlackoutManager sBlackoutManager;

    /**
     * Heartbeat output, replaced by a fresh subject each time the heartbeat is built, so
     * subscribers attached before a rebuild stay on the previous subject.
     */
    private PublishSubject<List<BlackoutResponse>> mPublishSubject;

    /**
     * Set by handleException and by a fatal heartbeat error. Cleared whenever getCurrentAddress
     * produces a key, whether or not a postal code was resolved. While true, every channel reads
     * as blacked out.
     */
    private boolean mHeartbeatErrorOccured = false;

    private CoreAPI mCoreAPI;

    private EpgData mEpgData;

    private VendingManager mVendingManager;

    private Observable<List<BlackoutResponse>> mHeartbeatObservable;

    /**
     * Built during field initialization from the AppManager context, so the test constructor also
     * gets a real provider.
     */
    private ReactiveLocationProvider mLocationProvider = new ReactiveLocationProvider(AppManager.getContext());

    /**
     * Results of the last finished tick, keyed by the parsed channel id; true means the endpoint
     * refused the channel or its check failed. The field is reassigned to a new map rather than
     * mutated, so readers always see one whole snapshot.
     */
    private SparseArray<Boolean> mBlackedOutChannels = new SparseArray<>();

    /**
     * Default wiring: takes the vending and EPG singletons and builds the Core service from the
     * app's REST connector.
     */
    private BlackoutManager()
    {
        mVendingManager = VendingManager.getInstance();
        mEpgData = EpgData.getInstance();

        mCoreAPI = AppManager.getRestConnector().getCoreServices(AppManager.getContext());
    }

    /**
     * Injects all three collaborators; only reached through createMockInstance.
     */
    private BlackoutManager(final EpgData epgData, final CoreAPI coreAPI, final VendingManager vManager)
    {
        mEpgData = epgData;
        mCoreAPI = coreAPI;
        mVendingManager = vManager;
    }

    public static BlackoutManager getInstance()
    {
        // Lazily creates the default instance on first call.
        if(sBlackoutManager == null)
        {
            sBlackoutManager = new BlackoutManager();
        }
        return sBlackoutManager;
    }

    /**
     * Needed to stub or mock the internal dependencies.
     *
     * @param epgData the {@link EpgData} object which holds the channel information.
     * @param coreApi the {@link CoreAPI} to call blackout endpoints.
     * @param vManager the {@link VendingManager} holding channel purchase information.
     * @return the singleton BlackoutManager based on the Mocks provided.
     */
    public static BlackoutManager createMockInstance(final EpgData epgData, final CoreAPI coreApi, final VendingManager vManager)
    {
        // If an instance already exists, the given dependencies are ignored and the existing
        // instance is returned.
        if(sBlackoutManager == null)
        {
            sBlackoutManager = new BlackoutManager(epgData, coreApi, vManager);
        }
        return sBlackoutManager;
    }


    /**
     * Returns the current postal code, "ip_check" when not on Wi-Fi, or null when the app is backgrounded.
     */
    private Observable<String> getCurrentAddress()
    {
        Observable<String> returnObservable = null;

        MobiLog.getLog().d(TAG, "Blackout location check started.");

        if(AppManager.isAppBackgrounded())
        {
            MobiLog.getLog().w(TAG, "Blackout location check is canceled because app is backgrounded!");
            // A null key passed on to getBlackoutResponse yields an error; that error is
            // caught per channel and the channel is marked blacked out.
            returnObservable = Observable.just(null);
            // The flag is cleared here even though no usable key was produced.
            mHeartbeatErrorOccured = false;
        }
        else if(NetworkUtil.getNetworkInfo(AppManager.getContext()).networkType != NetworkType.WIFI)
        {
            returnObservable = Observable.just(IP_CHECK);
            // Off Wi-Fi no location lookup is done; the server decides by the request's IP.
            mHeartbeatErrorOccured = false;
        }
        else
        {
            // Wi-Fi path: the last known location is reverse-geocoded, its addresses are
            // flattened, and the first one with a postal code wins. first() raises an error when
            // no location or no postal code is found; the heartbeat turns that error into a null
            // key.
            returnObservable = mLocationProvider.getLastKnownLocation()
                    .flatMap(new Func1<Location, Observable<List<Address>>>()
                    {
                        @Override public Observable<List<Address>> call(final Location location)
                        {
                            return Observable.create(new ReverseGeocodeObservable(mLocationProvider.ctx,
                                                                                  location.getLatitude(),
                                                                                  location.getLongitude()));
                        }
                    })
                    .flatMap(new Func1<List<Address>, Observable<Address>>()
                    {
                        @Override public Observable<Address> call(final List<Address> addresses)
                        {
                            return Observable.from(addresses);
                        }
                    }).filter(new Func1<Address, Boolean>()
                {
                    @Override public Boolean call(final Address address)
                    {
                        return address.getPostalCode() != null;
                    }
                }).first().map(new Func1<Address, String>()
                {
                    @Override public String call(final Address address)
                    {
                        MobiLog.getLog().d(TAG, "Current zip code: " + address.getPostalCode());
                        return address.getPostalCode();
                    }
                }).doOnCompleted(new Action0()
                {
                    @Override public void call()
                    {
                        // The flag is cleared only once the geocode chain finishes without error.
                        mHeartbeatErrorOccured = false;
                    }
                });
        }

        return returnObservable;
    }

    /**
     * Starts the subsystem only in the foreground and only when no live heartbeat exists, i.e. the
     * subject was never made or has completed. The restart timer also enters here, so repeated
     * calls do not stack heartbeats.
     */
    public void initBlackout()
    {
        if(!AppManager.isAppBackgrounded() &&
                (mPublishSubject == null || mPublishSubject.hasCompleted()))
        {
            initBlackout(null);
        }
    }

    /**
     * Method for initializing the blackout subsystem (i.e. creation of the blackout heartbeat).
     */
    public void initBlackout(final Subscriber subscriber)
    {
        // IS_EMPTY emits a single true when no channel is blackout-flagged and false as soon as
        // one is. That boolean is what the caller's subscriber receives through onNext.
        Observable<Boolean> channelsObservable = mEpgData.getChannels().filter(new Func1<Channel, Boolean>()
        {
            @Override
            public Boolean call(final Channel channel)
            {
                return channel.isBlackedOut();
            }
        }).lift(InternalObservableUtils.IS_EMPTY);

        // Unlike the no-argument overload, this path does not check for a running heartbeat; every
        // false result builds a new pipeline and replaces mPublishSubject.
        channelsObservable.subscribe(new Subscriber<Boolean>()
                {
                    @Override
                    public void onCompleted()
                    {
                        if (subscriber != null)
                        {
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onError(final Throwable e)
                    {
                        MobiLog.getLog().w(TAG, "Blackout initialization failed! Error: {}", e.toString());
                        if (subscriber != null)
                        {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onNext(final Boolean allChannelsAreNotBlackedOut)
                    {
                        if (subscriber != null)
                        {
                            subscriber.onNext(allChannelsAreNotBlackedOut);
                        }
                        // The heartbeat is built only when at least one channel can be blacked
                        // out; otherwise nothing is polled and mBlackedOutChannels keeps its
                        // current contents.
                        if (!allChannelsAreNotBlackedOut)
                        {
                            initHeartbeatObservable();
                        }
                        else
                        {
                            MobiLog.getLog()
                                   .i(TAG, "No channels with blackout found." +
                                   " Blackout heartbeat hasn't started.");
                        }
                    }
                });
    }

    /**
     * Creates the heartbeat for checking location vs channel restriction information.  The result of each check
     * is published via mPublishSubject.
     */
    private void initHeartbeatObservable()
    {
        MobiLog.getLog().d(TAG, "Blackout manager. Init Heartbeat Observable got called.");

        // Scratch map filled by the per-channel callbacks and shared by every tick of this
        // heartbeat.
        final SparseArray<Boolean> temp = new SparseArray<>();

        // Ticks every second on a new thread. Because flatMap does not wait for earlier ticks, a
        // slow location or network call can overlap the next tick.
        mHeartbeatObservable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.newThread())
                .flatMap(new Func1<Long, Observable<String>>() {
                    @Override
                    public Observable<String> call(final Long time) {
                        // A location failure flags the error and continues with a null key, so the
                        // tick still runs and each channel check fails into true.
                        return getCurrentAddress()
                                .onErrorReturn(new Func1<Throwable, String>() {
                                    @Override
                                    public String call(final Throwable throwable) {
                                        handleException(throwable);
                                        return null;
                                    }
                                });
                    }
                }).flatMap(new Func1<String, Observable<List<BlackoutResponse>>>() {
            @Override
            public Observable<List<BlackoutResponse>> call(final String zipcodeOrIp) {
                // Each qualifying channel is queried independently, and the answers are collected
                // into one list per tick.
                return getPossibleBlackedOutChannels()
                        .flatMap(new Func1<Channel, Observable<BlackoutResponse>>() {
                            @Override
                            public Observable<BlackoutResponse> call(final Channel channel) {

                                String channelId = channel.getId();
                                return getBlackoutResponse(mCoreAPI, channelId, zipcodeOrIp)
                                        .doOnNext(new Action1<BlackoutResponse>() {
                                            @Override
                                            public void call(final BlackoutResponse blackoutResponse) {
                                                MobiLog.getLog().d(TAG, "Channel blackout response. Channel: {}, id={}, Is blacked out={}.",
                                                                   channel.getName(), channel.getId(), !blackoutResponse.isAllowed());
                                                synchronized (temp)
                                                {
                                                    // The stored value is the inverse of isAllowed; an
                                                    // id that does not parse is stored under -1.
                                                    temp.put(MobiUtil.parseInt(channel.getId(), -1), !blackoutResponse.isAllowed());
                                                }
                                            }
                                        })
                                        .onErrorReturn(new Func1<Throwable, BlackoutResponse>() {
                                            @Override
                                            public BlackoutResponse call(final Throwable throwable) {
                                                MobiLog.getLog()
                                                       .w(TAG, "Error getting channel blackout response! Channel: {}, id={}." ,
                                                                            channel.getName(), channelId);

                                                synchronized (temp)
                                                {
                                                    // A failed check counts as blacked out. The empty
                                                    // placeholder response keeps the list going so the
                                                    // other channels are unaffected.
                                                    temp.put(MobiUtil.parseInt(channel.getId(), -1), true);
                                                }
                                                return new BlackoutResponse();
                                            }
                                        });
                            }
                        })
                        .toList()
                        .onErrorReturn(new Func1<Throwable, List<BlackoutResponse>>() {
                            @Override
                            public List<BlackoutResponse> call(final Throwable throwable) {
                                handleException(throwable);
                                return new ArrayList<>();
                            }
                        });
            }
        });

        // Checked after each emitted list; the take-until operator passes that list on and then
        // completes the heartbeat once the app is backgrounded.
        Func1<List<BlackoutResponse>, Boolean> stopCondition = new Func1<List<BlackoutResponse>, Boolean>()
        {
            @Override
            public Boolean call(final List<BlackoutResponse> items) {
                if (AppManager.isAppBackgrounded()) {
                    MobiLog.getLog().i(TAG, "Blackout heartbeat has stopped due to app backgrounding");
                }
                return (AppManager.isAppBackgrounded());
            }
        };

        mHeartbeatObservable = mHeartbeatObservable.lift(new OperatorTakeUntilPredicate<>(stopCondition))
                .doOnNext(new Action1<List<BlackoutResponse>>()
                {
                    @Override
                    public void call(final List<BlackoutResponse> blackoutResponses)
                    {
                        // Runs once per emitted list, so each snapshot holds whatever the scratch
                        // map gathered since the previous swap.
                        synchronized (temp)
                        {
                            // A clone is published so readers never see the scratch map being
                            // refilled; the lock is on the scratch map, which every tick shares.
                            mBlackedOutChannels = temp.clone();
                            temp.clear();
                        }
                        MobiLog.getLog().d(TAG, "Blackout location check finished. Total blacked out channels: {}",
                                           mBlackedOutChannels.size());
                    }
                }).onErrorReturn(new Func1<Throwable, List<BlackoutResponse>>()
                {
                    @Override
                    public List<BlackoutResponse> call(final Throwable throwable)
                    {
                        // Any error that reaches this point ends the heartbeat: the empty list is
                        // emitted, the stream completes, and the subject completes with it.
                        MobiLog.getLog().e(TAG, "Blackout heartbeat - fatal error happened: {}.", throwable.toString());
                        MobiLog.getLog().e(TAG, "Heartbeat will be stopped, restarting it in 15 seconds...");
                        mHeartbeatErrorOccured = true;

                        // The restart goes through the no-argument initBlackout, whose check
                        // passes because the subject has completed by then; it still does nothing
                        // if the app is backgrounded at that moment.
                        Observable.timer(15, TimeUnit.SECONDS, Schedulers.io()).subscribe(new Action1<Long>()
                        {
                            @Override
                            public void call(final Long aLong)
                            {
                                initBlackout();
                            }
                        });
                        return new ArrayList<>();
                    }
                }).doOnCompleted(new Action0()
                {
                    // Reached when the heartbeat ends, either by backgrounding or after
                    // fatal-error recovery.
                    @Override
                    public void call()
                    {
                        MobiLog.getLog().w(TAG, "Heartbeat has been stopped!");
                        if (mPublishSubject != null && !mPublishSubject.hasCompleted())
                        {
                            mPublishSubject.lift(new OperatorUnsubscribeOn(new Scheduler()
                            {
                                @Override
                                public Worker createWorker()
                                {
                                    mPublishSubject.onCompleted();
                                    return null;
                                }
                            }));
                        }
                    }
                });
        // The subject exists before the heartbeat is subscribed so the first tick reaches it.
        // Being a PublishSubject, it gives later subscribers only the lists emitted after they
        // join.
        mPublishSubject = PublishSubject.create();
        mHeartbeatObservable.subscribe(mPublishSubject);
    }

    /**
     * Flags the error, so every channel reads as blacked out until a later location check clears
     * the flag; the logged count is the snapshot from the last finished tick.
     */
    private void handleException(final Throwable e)
    {
        mHeartbeatErrorOccured = true;
        MobiLog.getLog().w(TAG, "Catched Exception {}", (e != null) ? e.toString() : "none" );
        MobiLog.getLog().w(TAG, "Blackout location check failed. Total blacked out channels: {}",
                        mBlackedOutChannels.size());
    }

    private Observable<BlackoutResponse> getBlackoutResponse(final CoreAPI coreAPI, final String channelId,
                                                             final String zipcode)
    {
        // A key equal to "ip_check" selects the IP endpoint; any other value is sent as a zip
        // code. A null key yields an error for this channel alone.
        if (zipcode == null)
        {
            return Observable.error(new IllegalArgumentException("No location key for blackout check"));
        }
        // The channel id and the device type string go into both requests; only the zip-code
        // variant also takes the key.
        return ((zipcode.equals(IP_CHECK)) ? coreAPI.getBlackoutInfoByIp("channel", channelId,
                                                                         AppManager.getDeviceTypeAsString())
                : coreAPI.getBlackoutInfoByZipcode("channel",
                                                   channelId,
                                                   AppManager
                                                           .getDeviceTypeAsString(),
                                                   zipcode));
    }

    /**
     * The public facing method for allowing other classes to subscribe to blackout information.
     *
     * @param subscriber to subscribe to this blackout heartbeat
     */
    public void subscribeToHeartbeat(final Subscriber subscriber)
    {
        // Does nothing before a heartbeat has been built, and the subscriber is not notified.
        // Subscribers get each tick's list of responses only from the subject current at call
        // time.
        if(mPublishSubject != null && subscriber != null)
        {
            mPublishSubject.subscribe(subscriber);
        }
    }

    private Observable<Channel> getPossibleBlackedOutChannels()
    {
        // Keeps channels that are both purchased and blackout-flagged, then only those with a
        // blacked-out program in the current window.
        return mEpgData.getChannels().filter(new Func1<Channel, Boolean>()
        {
            @Override
            public Boolean call(final Channel channel)
            {
                return mVendingManager.isPurchasedBySkuIds(channel.getSKUIds()) && channel.isBlackedOut();
            }
        }).flatMap(new Func1<Channel, Observable<Channel>>()
        {
            @Override
            public Observable<Channel> call(final Channel channel)
            {
                return getPossibleBlackedOutChannel(channel);
            }
        });
    }

    private Observable<Channel> getPossibleBlackedOutChannel(final Channel channel)
    {
        // take(1) keeps at most one emission per channel however many programs are flagged. A
        // channel with no flagged program in the window emits nothing and is not checked that
        // tick.
        return getProgramsByChannel(channel.getId()).filter(new Func1<Program, Boolean>()
        {
            @Override
            public Boolean call(final Program program)
            {
                return program.isBlackedOut();
            }
        }).take(1).flatMap(new Func1<Program, Observable<Channel>>()
        {
            @Override
            public Observable<Channel> call(final Program program)
            {
                if (program != null)
                {
                    return Observable.just(channel);
                }

                return null;
            }
        });
    }

    /**
     * Builds a program stream for a window anchored on the current half hour. At 14:47 the anchor
     * is 14:30, so the window runs from 12:30 to 15:00.
     */
    private Observable<Program> getProgramsByChannel(final String channelId)
    {
        final Calendar calendar = Calendar.getInstance();
        Date date = new Date(DateTimeHelper.getCurrentTimeMillis());

        // Round the current time down to the start of the half hour
        calendar.setTime(date);
        final int currentMinutes = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, currentMinutes - currentMinutes % 30);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final long startMilliseconds = calendar.getTimeInMillis();

        final Date start = new Date(startMilliseconds - TIME_FRAME_BOTTOM_MILLIS);
        final Date end = new Date(startMilliseconds + TIME_FRAME_UPPER_MILLIS);

        // The guide request is made on subscription, so each tick issues a fresh request per
        // channel.
        return Observable.create(new Observable.OnSubscribe<Program>()
        {
            @Override
            public void call(final Subscriber<? super Program> subscriber)
            {
                mEpgData.getChannelPrograms(channelId, start, end, new GuideListenerAdapter()
                {
                    @Override
                    public void onProgramRequestSuccess(final ProgramsResponse programsResponse)
                    {
                        // Only the first program list of the response is used, and null entries in
                        // it are skipped.
                        final List<List<Program>> programLists = programsResponse.getPrograms();

                        if(MobiUtil.hasFirstItem(programLists))
                        {
                            for(Program program : programLists.get(0))
                            {
                                if(program != null)
                                {
                                    subscriber.onNext(program);
                                }
                            }
                        }
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onProgramRequestFailure(final ProgramsResponse response)
                    {
                        // The failure propagates through the channel flatMap to the per-tick error
                        // handler, which flags the error and drops that tick's list.
                        subscriber.onError(new Exception(response != null ? response.getErrorMessage() : "Response is null"));
                    }
                });

            }
        });
    }

    /**
     * Exposes the shared error flag, which also drives both query methods.
     */
    public boolean hearbeatErrorOccured()
    {
        final boolean retVal = mHeartbeatErrorOccured;
        return retVal;
    }

    /**
     * With the error flag set, every channel reads as blacked out. Otherwise the last snapshot
     * decides, and a channel missing from it reads false. An id that does not parse looks up key
     * 0: "abc" gives false unless a channel was stored under 0.
     */
    public boolean isChannelBlackedOut(String channelId)
    {
        boolean retVal = false;

        if (mHeartbeatErrorOccured)
        {
            retVal = true;
        }
        else if (mBlackedOutChannels != null)
        {
            retVal = mBlackedOutChannels.get(MobiUtil.parseInt(channelId, 0), false);
        }

        return retVal;
    }

    /**
     * True when the error flag is set, or when the channel has any entry in the last snapshot,
     * whether that entry is allowed or not.
     */
    public boolean channelHasPossibleBlackout(String channelId)
    {
        return mHeartbeatErrorOccured
                || (mBlackedOutChannels != null
                && mBlackedOutChannels.get(MobiUtil.parseInt(channelId, 0)) != null);
    }

    /**
     * Queues the blackout alert; it cannot be dismissed by touching outside it, so the listener
     * decides what happens next.
     */
    public void showBlackedOutNotification(AbstractAlert.ButtonListener listener)
    {
        new Alert.Builder().title(com.symerex.client.connect.core.R.string.blackout_notification_title)
                           .message(com.symerex.client.connect.core.R.string.blackout_notification_text)
                           .buttonListener(listener)
                           .cancelOnTouchOutside(false)
                           .queue();
    }
}
