package com.symerex.client.connect.core.media;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.symerex.client.connect.core.log.MobiLog;

/**
 * This class is to monitor audio changes from setting menu
 *
 */
public class AudioSettingsContentObserver extends ContentObserver {

    private static final String TAG = AudioSettingsContentObserver.class.getSimpleName();

    /**
     * Receives mute state changes after a media volume change has been handled.
     */
    public interface IAudioSettingsChangeListener {

        /**
         * Fired when volume of the media audio stream has changed.
         *
         * @param isMute true if the media audio stream has been muted, false
         *               otherwise
         */
        void onAudioChanged(boolean isMute);
    }

    /**
     * Android's audio manager, used to read the media stream volume.
     */
    android.media.AudioManager mAudioManager;

    /**
     * Instance of local audio manager meant to help determine mute state and sync
     * volume index.
     */
    AudioManager mLocalAudioManager;

    /**
     * Audio change listener
     */
    IAudioSettingsChangeListener mAudioChangeListener;

    /**
     * Context
     */
    Context mContext;

    /**
     * Milliseconds an announcement waits, so rapid volume changes produce one announcement for the
     * last value.
     */
    private static final int DELAY = 1000;

    private Handler mAccessibilityHandler;

    private Runnable mRunnable;

    /**
     * Observer constructor sets context and handlers.
     *
     * @param context
     * @param handler
     */
    public AudioSettingsContentObserver(Context context, Handler handler, IAudioSettingsChangeListener listener) {
        super(handler);
        mContext = context;
        // Keep a reference to the actual listener so that when audio
        // notifications are received, they can be forwarded properly
        mAudioChangeListener = listener;
        mAudioManager = (android.media.AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mLocalAudioManager = AudioManager.getInstance(mContext.getApplicationContext());
        mAccessibilityHandler = handler;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    /**
     * Whenever an event is fired off, depending on whether we're muted or not,
     * we adjust the volume index appropriately by syncing the current volume
     * level with our index.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        int currentVolume = mAudioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);

        if (currentVolume != AudioManager.MUTE_VALUE) {
            // unmuted, sync volume index
            mLocalAudioManager.syncVolumeIndex();
        }

        sendVolumeEvent(currentVolume, maxVolume);

        // The listener must not be null; it is called on every change.
        mAudioChangeListener.onAudioChanged(currentVolume == AudioManager.MUTE_VALUE);
    }

    /**
     * Build and send a {@link AccessibilityEvent#TYPE_ANNOUNCEMENT} event carrying
     * the current volume percentage, replacing any announcement still pending.
     *
     * @param currentVolume
     * @param maxVolume
     */
    private void sendVolumeEvent(final int currentVolume, final int maxVolume) {

        if (mAccessibilityHandler != null && mRunnable != null) {
            MobiLog.getLog().d(TAG, "sendVolumeEvent{} Remove callback");
            mAccessibilityHandler.removeCallbacks(mRunnable);
        }

        mRunnable = new Runnable() {
            @Override
            public void run() {

                MobiLog.getLog().d(TAG, "sendVolumeEvent{} mRunnable run()");

                // Integer division truncates: volume 7 of 15 gives 46 percent. A maximum of 0
                // would throw.
                int currentVolumePercentage = (currentVolume * 100) / maxVolume;
                String musicVolumeText = "Music Volume set to " + currentVolumePercentage + " percent";
                AccessibilityManager accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (accessibilityManager.isEnabled()) {
                    AccessibilityEvent e = AccessibilityEvent.obtain();
                    e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                    e.getText().add(musicVolumeText);
                    accessibilityManager.sendAccessibilityEvent(e);
                }
            }
        };

        mAccessibilityHandler.postDelayed(mRunnable, DELAY);
    }
}
