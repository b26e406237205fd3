package com.symerex.client.connect.core.media;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.mediaengine.ExoCaptionOptions;

import java.util.Locale;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Manager that defines a common way for all clients to access
 * closed caption functionality and settings.
 */
public class ClosedCaptionManager {
    /**
     * Holds caption state and player caption options. getInstance is not synchronized, so the
     * first call should come from a single thread. init must run before the settings or state
     * setters are used.
     */
    public static final String TAG = ClosedCaptionManager.class.getSimpleName();

    private static ClosedCaptionManager sInstance;

    private ClientConfigManager mCCManager;

    /**
     * Observable for closed caption state.
     */
    private PublishSubject<CLOSED_CAPTION_STATE> mCCStateSubject;

    /**
     * Android's caption manager instance which takes care of dealing
     * with Android's caption interaction.
     */
    private CaptioningManager mCaptioningManager;

    /**
     * Player caption options built from the user's caption style and font scale.
     */
    private ExoCaptionOptions mCCOptions;

    /**
     * Possible closed caption states.
     */
    public enum CLOSED_CAPTION_STATE {
        ACTIVE,
        INACTIVE,
        DISABLED,
        UNKNOWN
    }

    // Caption styling related IDs
    public static int DEFAULT_SELECTION_LANGUAGE            = 0;
    public static int DEFAULT_SELECTION_TEXT_STYLE          = 2;
    public static int DEFAULT_SELECTION_CAPTION_STYLE       = 0;
    public static int DEFAULT_SELECTION_FONT_FAMILY         = 0;
    public static int DEFAULT_SELECTION_TEXT_COLOR          = 0;
    public static int DEFAULT_SELECTION_BACKGROUND_COLOR    = 3;
    public static int DEFAULT_SELECTION_TEXT_OPACITY        = 3;
    public static int DEFAULT_SELECTION_BACKGROUND_OPACITY  = 3;
    public static int DEFAULT_SELECTION_EDGE_TYPE           = 0;
    /**
     * Multiplier for turning stored percentages into floats and back, for example 75 becomes 0.75.
     */
    public static final int FLOAT_CONVERSION = 100;

    // Current caption state
    private CLOSED_CAPTION_STATE mCCState;

    private ClosedCaptionManager() {

        mCCStateSubject = PublishSubject.create();
    }

    /**
     * Singleton instance getter
     */
    public static ClosedCaptionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ClosedCaptionManager();
        }

        return sInstance;
    }

    /**
     * Perform initialization tasks.
     */
    public void init(Context context) {
        mCCManager = ClientConfigManager.getInstance();

        // Grab Android's captioning manager instance in order to determine user's
        // caption preferences.
        mCaptioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        // Listen for changes to the system caption settings.
        mCaptioningManager.addCaptioningChangeListener(new CaptioningManager.CaptioningChangeListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {

                // Get caption state status from Android's CaptionManager. We are
                // not relying on the caption enabled value as an indication of
                // caption state, but rather explicitly asking the CaptionManager
                // instance for a value.
                mCCState = mCaptioningManager.isEnabled()
                        ? CLOSED_CAPTION_STATE.ACTIVE
                        : CLOSED_CAPTION_STATE.DISABLED;

                MobiLog.getLog().d(TAG, "CaptioningChangeListener.onEnabledChanged, enabled={}, state={}",
                        enabled, mCCState);
            }

            @Override
            public void onFontScaleChanged(float fontScale) {
                // Updates the options object in place, so callers that already hold it see the new
                // scale.
                mCCOptions.setFontScale(fontScale);
                MobiLog.getLog().d(TAG, "CaptioningChangeListener.onFontScaleChanged, fontScale={}", fontScale);
            }

            @Override
            public void onLocaleChanged(Locale locale) {
                MobiLog.getLog().d(TAG, "CaptioningChangeListener.onLocaleChanged, locale={}", locale);
            }

            @Override
            public void onUserStyleChanged(CaptioningManager.CaptionStyle userStyle) {
                MobiLog.getLog().d(TAG, "CaptioningChangeListener.onUserStyleChanged");
                updateUserStyle(userStyle);
            }
        });

        // set current state
        mCCState = mCaptioningManager.isEnabled()
                ? CLOSED_CAPTION_STATE.ACTIVE
                : CLOSED_CAPTION_STATE.DISABLED;
        // A PublishSubject does not replay, so only subscribers present now get this initial
        // state. Later subscribers should read getClosedCaptionState.
        mCCStateSubject.onNext(mCCState);

        // also init user style
        updateUserStyle(mCaptioningManager.getUserStyle());
    }

    /**
     * Update user preferences.
     *
     * @param userStyle user style preferences selected.
     */
    private void updateUserStyle(CaptioningManager.CaptionStyle userStyle) {

        // create player friendly options.
        mCCOptions = new ExoCaptionOptions(userStyle, mCaptioningManager.getFontScale());
    }

    /**
     * Get closed caption control settings if enabled, or null otherwise.
     */
    public ExoCaptionOptions getClosedCaptionSettings() {
        // Callers get null for every state except ACTIVE, including UNKNOWN before init.
        return mCCState == CLOSED_CAPTION_STATE.ACTIVE ? mCCOptions : null;
    }

    /**
     * Set state of closed caption.
     *
     * @param state desired caption state.
     */
    public void setClosedCaptionState(CLOSED_CAPTION_STATE state) {
        // Only ACTIVE and INACTIVE are accepted; any other value is silently ignored and nothing
        // is stored.
        if (state == CLOSED_CAPTION_STATE.ACTIVE || state == CLOSED_CAPTION_STATE.INACTIVE) {
            mCCState = state;
            mCCStateSubject.onNext(mCCState);
            mCCManager.setSetting(
                "CONFIG_CLOSED_CAPTION",
                Boolean.toString(state == CLOSED_CAPTION_STATE.ACTIVE),
                true);
        }
    }

    /**
     * Get current closed captioning state.
     *
     * @return current state.
     */
    public CLOSED_CAPTION_STATE getClosedCaptionState() {
        return mCCState != null ? mCCState : CLOSED_CAPTION_STATE.UNKNOWN;
    }

    /**
     * Get caption state updates observable.
     * @return observable instance.
     */
    public Observable<CLOSED_CAPTION_STATE> getClosedCaptionStateObservable() {
        return mCCStateSubject;
    }
}
