/*
 * onReceive filters twice, first by action and then by key event, before dispatching to the
 * SoftRemote singleton. Any other button is only logged.
 */
package com.symerex.client.connect.core.media.softremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.symerex.client.connect.core.log.MobiLog;

/**
 * Passes media-button intents to the soft remote: play/pause (and the headset button) toggles
 * playback on the remote device and stop stops it, the two actions the soft remote's media
 * session offers. Each key acts once, on its press.
 */
public class SoftRemoteBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = SoftRemoteBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with another action end here with no effect.
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A missing key-event extra also ends the call, before anything is logged.
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        // Every pressed key is logged, including those the switch ignores.
        MobiLog.getLog().d(TAG, "Media button: {}", keyEvent.getKeyCode());
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // The headset hook has no separate play and pause, so it shares the toggle.
                SoftRemote.getInstance().togglePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                SoftRemote.getInstance().stop(null);
                break;
            default:
                break;
        }
    }
}
