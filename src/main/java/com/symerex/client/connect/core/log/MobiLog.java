/*
 * A single instance, created when the class loads, owns a serialized publish subject, and its
 * constructor subscribes the three loggers, so every later item reaches all of them. Log lines
 * must pass the static level filter before they are published, while events from handleEvent are
 * never filtered. init must run before events need the app, device and user context. The payload
 * block getters return the same live objects every time, so changes made through them are seen by
 * every later event.
 */
package com.symerex.client.connect.core.log;

import android.content.Context;
import android.util.Log;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.context.EventContext;
import com.symerex.client.connect.core.log.event.payload.BufferingInfo;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.DialogInfo;
import com.symerex.client.connect.core.log.event.payload.MediaInfo;
import com.symerex.client.connect.core.log.event.payload.MediaPlayerInfo;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.log.event.payload.OfferInfo;
import com.symerex.client.connect.core.log.event.payload.PageLoadInfo;
import com.symerex.client.connect.core.log.event.payload.ScreenViewInfo;
import com.symerex.client.connect.core.log.event.payload.TileInfo;
import com.symerex.client.connect.core.log.event.payload.UpgradeInfo;
import com.symerex.client.connect.core.log.logger.ConsoleLogger;
import com.symerex.client.connect.core.log.logger.FirebaseLogger;
import com.symerex.client.connect.core.log.logger.GALogger;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.util.AppUtil;

import java.util.Locale;

import rx.Observer;
import rx.Subscriber;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's logger and analytics event hub. Log lines and events are both published as
 * {@link EventLog}s to the loggers in core.log.logger, on the calling thread. It also holds the
 * shared event context and the payload blocks that events copy into their payloads.
 */
public class MobiLog {

    public static final String TAG = MobiLog.class.getSimpleName();

    /**
     * Built during class initialisation before sLimitLogLevel is assigned, so the constructor must
     * not log: sLimitLogLevel is still null while it runs.
     */
    private static final MobiLog sInstance = new MobiLog();

    /**
     * Lines below this level are dropped before they reach the loggers.
     */
    private static volatile EventConstants.LogLevel sLimitLogLevel = EventConstants.LogLevel.DEBUG;

    /**
     * SerializedSubject lets several threads call onNext at once. Items are delivered one at a
     * time on a publishing thread, though not always the thread that published that particular
     * item.
     */
    private final Subject<EventLog, EventLog> mEvents =
            new SerializedSubject<>(PublishSubject.<EventLog>create());

    private final EventContext mEventContext = new EventContext();
    /**
     * Written last in init; the volatile write means a thread that reads true also sees the
     * filled-in context.
     */
    private volatile boolean mEventContextInitialized = false;

    /**
     * Shared payload blocks, one of each for the life of the process.
     */
    private final MediaStats mMediaStats = new MediaStats();
    private final ContentInfo mContentInfo = new ContentInfo();
    private final OfferInfo mOfferInfo = new OfferInfo();
    private final MediaInfo mMediaInfo = new MediaInfo();
    private final MediaPlayerInfo mMediaPlayerInfo = new MediaPlayerInfo();
    private final BufferingInfo mBufferingInfo = new BufferingInfo();
    private final PageLoadInfo mPageLoadInfo = new PageLoadInfo();
    private final TileInfo mTileInfo = new TileInfo();
    private final UpgradeInfo mUpgradeInfo = new UpgradeInfo();
    private final DialogInfo mDialogInfo = new DialogInfo();
    private final ScreenViewInfo mScreenViewInfo = new ScreenViewInfo();

    private MobiLog() {
        subscribe(new ConsoleLogger());
        subscribe(new FirebaseLogger());
        subscribe(new GALogger());
    }

    public static MobiLog getLog() {
        return sInstance;
    }

    /**
     * Takes effect for the next line logged on any thread, since the field is volatile; events are
     * not affected.
     */
    public static void setLimitLogLevel(EventConstants.LogLevel logLevel) {
        sLimitLogLevel = logLevel;
    }

    /**
     * A logger that throws on one item (a format that does not fit its arguments, for example)
     * loses only that item and stays subscribed.
     */
    private void subscribe(final Observer<EventLog> logger) {
        // A PublishSubject delivers only to subscribers present at publish time. All three loggers
        // subscribe here, before the instance is reachable, so none of them misses an item.
        mEvents.subscribe(new Subscriber<EventLog>() {
            @Override
            public void onCompleted() {
                logger.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                logger.onError(e);
            }

            @Override
            public void onNext(EventLog eventLog) {
                try {
                    logger.onNext(eventLog);
                } catch (RuntimeException e) {
                    // This writes straight to android.util.Log rather than through MobiLog, so a
                    // failing logger cannot feed its own failure back into the stream it is
                    // failing on.
                    Log.w(TAG, logger.getClass().getSimpleName() + " failed on an item", e);
                }
            }
        });
    }

    /**
     * Fills the app, device and user parts of the event context; runs once, after the client
     * config has loaded.
     */
    public void init(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ClientConfigManager ccm = ClientConfigManager.getInstance();
        mEventContext.setAppInfo(ccm.getString("CONFIG_CARRIER"), appContext.getPackageName(),
                AppUtil.getApplicationVersion(appContext), EventConstants.APP_PLATFORM,
                Locale.getDefault().toString(), ccm.getString("CONFIG_HOST"), EventConstants.DATA_ORIGIN);
        // No advertising ID is read, so the ad ID is reported as not available.
        mEventContext.setDeviceInfo(appContext, AppUtil.getDeviceId(appContext), null);
        mEventContext.setAnonymousUserID(SharedPrefsManager.getInstance().getAnonymousUserID());
        mEventContextInitialized = true;
    }

    public boolean isEventContextInitialized() {
        return mEventContextInitialized;
    }

    public boolean isLoggable(EventConstants.LogLevel logLevel) {
        // Compares declaration order, so LogLevel must list its constants from least to most
        // severe, and a null level is never logged. Example: with the default DEBUG limit and that
        // order, VERBOSE is dropped and WARN passes.
        return logLevel != null && logLevel.ordinal() >= sLimitLogLevel.ordinal();
    }

    /**
     * Publishes an analytics event to the loggers.
     */
    public void handleEvent(EventLog eventLog) {
        // Null events are ignored, and events skip the level filter.
        if (eventLog != null) {
            mEvents.onNext(eventLog);
        }
    }

    private void log(EventConstants.LogLevel logLevel, String tag, String format, Object... args) {
        if (isLoggable(logLevel)) {
            // The EventLog is built only after the check, so dropped lines cost no allocation; the
            // caller has still evaluated the arguments.
            mEvents.onNext(new EventLog(tag, logLevel, format, args));
        }
    }

    /**
     * The level methods take an slf4j ("{}") or printf format and its arguments.
     */
    public void v(String tag, String format, Object... args) {
        log(EventConstants.LogLevel.VERBOSE, tag, format, args);
    }

    public void d(String tag, String format, Object... args) {
        log(EventConstants.LogLevel.DEBUG, tag, format, args);
    }

    public void i(String tag, String format, Object... args) {
        log(EventConstants.LogLevel.INFO, tag, format, args);
    }

    public void w(String tag, String format, Object... args) {
        log(EventConstants.LogLevel.WARN, tag, format, args);
    }

    public void e(String tag, String format, Object... args) {
        log(EventConstants.LogLevel.ERROR, tag, format, args);
    }

    /**
     * Returns the live context, not a copy; init fills it in place.
     */
    public EventContext getEventContext() {
        return mEventContext;
    }

    public MediaStats getMediaStats() {
        return mMediaStats;
    }

    public ContentInfo getContentInfo() {
        return mContentInfo;
    }

    public OfferInfo getOfferInfo() {
        return mOfferInfo;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public MediaPlayerInfo getMediaPlayerInfo() {
        return mMediaPlayerInfo;
    }

    public BufferingInfo getBufferingInfo() {
        return mBufferingInfo;
    }

    public PageLoadInfo getPageLoadInfo() {
        return mPageLoadInfo;
    }

    public TileInfo getTileInfo() {
        return mTileInfo;
    }

    public UpgradeInfo getUpgradeInfo() {
        return mUpgradeInfo;
    }

    public DialogInfo getDialogInfo() {
        return mDialogInfo;
    }

    public ScreenViewInfo getScreenViewInfo() {
        return mScreenViewInfo;
    }
}
