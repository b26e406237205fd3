/*
 * Runs a started service that keeps the soft remote's media-style notification in the foreground
 * and turns its buttons back into SoftRemote calls. Callers use the public static
 * updateNotificationService overloads. These load a thumbnail asynchronously, derive a title and
 * subtitle from an on-demand item or from a channel and program, and send them as
 * MediaMetadataCompat in an UPDATE intent. onStartCommand dispatches on the intent action. UPDATE
 * rebuilds the notification and session state, while the play/pause, stop and mute actions fired
 * by the notification's own PendingIntents are forwarded to SoftRemote. onCreate sets up audio
 * focus, the media session and the controller listener, and onDestroy undoes them.
 */
package com.symerex.client.connect.core.media.softremote;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.ControllerManager;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.ondemand.OnDemandItem;

public class SoftRemoteNotificationService extends Service implements ControllerManager.ControllerListener {
    public static final String TAG = SoftRemoteNotificationService.class.getSimpleName();

    /**
     * Target size of the notification art requested from FrescoHelper.
     */
    private static final int BITMAP_WIDTH = 400;
    private static final int BITMAP_HEIGHT = 400;

    private MediaSessionCompat mMediaSession;
    private AudioManager mAudioManager;

    /**
     * Built once in onCreate. Each rebuild in updateNotification picks play or pause and mute-on
     * or mute-off from the current state.
     */
    private NotificationCompat.Action mPlayAction;
    private NotificationCompat.Action mPauseAction;
    private NotificationCompat.Action mStopAction;
    private NotificationCompat.Action mMuteOffStateAction;
    private NotificationCompat.Action mMuteOnStateAction;

    public static void updateNotificationService(final Context context, final boolean pausedState,
                                          final boolean muteState, final OnDemandItem onDemandItem) {
        // The first listed thumbnail format is used; with an empty list the loader gets a null
        // format. onDemandItem must be non-null because it is read immediately.
        String thumbNailId = onDemandItem.getThumbnailId();
        String thumbNailFormat = null;
        if (onDemandItem.getData().thumbnail_formats.size() > 0) {
            thumbNailFormat = onDemandItem.getData().thumbnail_formats.get(0);
        }
        FrescoHelper.loadBitmap(context, thumbNailId, thumbNailFormat,
                BITMAP_WIDTH, BITMAP_HEIGHT,
                new FrescoHelper.BitmapCallback() {
                    @Override
                    public void callback(Bitmap bitmap) {
                        String title;
                        String content;
                        // An episode shows its series name as title and its own name beneath. Any
                        // other content type shows its name with an empty subtitle.
                        if (onDemandItem.getContentType() == OnDemand.ContentType.EPISODE) {
                            title = onDemandItem.getData().series_name;
                            content = onDemandItem.getName();
                        }
                        else {
                            title = onDemandItem.getName();
                            content = "";
                        }
                        updateNotificationService(context, pausedState, title, content, muteState, bitmap);
                    }
                });
    }

    public static void updateNotificationService(final Context context, final boolean pausedState,
                                          final boolean muteState, final Channel channel, final Program program) {
        String thumbNailId = channel.getThumbnailId();
        String thumbNailFormat = null;
        if (channel.getThumbnailFormats().size() > 0) {
            thumbNailFormat = channel.getThumbnailFormats().get(0);
        }
        FrescoHelper.loadBitmap(context, thumbNailId, thumbNailFormat,
                BITMAP_WIDTH, BITMAP_HEIGHT,
                new FrescoHelper.BitmapCallback() {
                    @Override
                    public void callback(Bitmap bitmap) {
                        // The program name becomes the title and the channel name the subtitle,
                        // while the thumbnail comes from the channel.
                        String title = program.getName();
                        String subtitle = channel.getName();
                            updateNotificationService(context, pausedState, title, subtitle, muteState, bitmap);
                        }
                });
    }

    private static void updateNotificationService(Context context, boolean pausedState,
                                                  String title, String subtitle, boolean muteState, Bitmap bitmap) {
        Intent updateIntent = new Intent(context, SoftRemoteNotificationService.class)
                .setAction("com.symerex.mobiconnect.softremote.notification.UPDATE");
        // The paused and mute flags travel as the strings true or false under custom keys, and
        // updateNotification parses them back with Boolean.valueOf. The subtitle rides in the
        // album field.
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString("pausedState", Boolean.toString(pausedState))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, subtitle)
                .putString("muteState", Boolean.toString(muteState))
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
                .build();
        updateIntent.putExtra("com.symerex.mobiconnect.softremote.notification.METADATA_EXTRA", metadata);
        // startService creates the service on first use and otherwise hands the intent to the
        // running instance, so onCreate has run before any update is handled.
        context.startService(updateIntent);
    }

    @Override
    public void onCreate() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with no listener, so the service gets no callback when it loses
        // focus. onDestroy abandons it the same way.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        ComponentName mediaButtonReceiver = new ComponentName(this, SoftRemoteBroadcastReceiver.class);
        mMediaSession = new MediaSessionCompat(this, TAG, mediaButtonReceiver, null);
        // Media button events are routed to the receiver component, and the flags let the session
        // take both media buttons and transport controls.
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The returned router is not kept. The call makes sure the shared router exists before the
        // static setter hands it the session, and onDestroy repeats the pattern to clear it.
        MediaRouter.getInstance(this);
        MediaRouter.setMediaSessionCompat(mMediaSession);

        // Play and pause send the same toggle action and differ only in icon. Every action has a
        // null title, so only icons are shown.
        mPlayAction = new NotificationCompat.Action(
                R.drawable.remote_btn_play_norm, null,
                createPendingIntent("com.symerex.mobiconnect.softremote.notification.PLAY_PAUSE_TOGGLE"));
        mPauseAction = new NotificationCompat.Action(
                R.drawable.remote_btn_pause_norm, null,
                createPendingIntent("com.symerex.mobiconnect.softremote.notification.PLAY_PAUSE_TOGGLE"));
        mStopAction = new NotificationCompat.Action(
                R.drawable.remote_btn_stop_norm, null,
                createPendingIntent("com.symerex.mobiconnect.softremote.notification.STOP"));
        mMuteOffStateAction = new NotificationCompat.Action(
            R.drawable.remote_btn_mute_off_norm,
            null,
    		createPendingIntent("com.symerex.mobiconnect.softremote.notification.TOGGLE_MUTE"));
        mMuteOnStateAction = new NotificationCompat.Action(
            R.drawable.remote_btn_mute_on_norm,
            null,
            createPendingIntent("com.symerex.mobiconnect.softremote.notification.TOGGLE_MUTE"));

        ControllerManager.getInstance().registerListener(this);
    }

    /**
     * All PendingIntents here use request code 0 and no flags and are told apart only by action,
     * so play and pause share one PendingIntent.
     */
    private PendingIntent createPendingIntent(String action) {
        Intent intent = new Intent(this, SoftRemoteNotificationService.class)
                .setAction(action);
        return PendingIntent.getService(this, 0, intent, 0);
    }

    @Override
    public void onDestroy() {
        ControllerManager.getInstance().unregisterListener(this);
        MobiLog.getLog().i(TAG, "SoftRemoteNotificationService => NotificationManager: cancel ID {}",
                Constants.SOFT_REMOTE_NOTIFICATION_ID);
        // Passing true also removes the notification that startForeground posted.
        stopForeground(true);

        MediaRouter.getInstance(this);
        MediaRouter.setMediaSessionCompat(null);
        if (mMediaSession != null) {
            mMediaSession.setActive(false);
            mMediaSession.release();
            mMediaSession = null;
        }
        mAudioManager.abandonAudioFocus(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action is ignored. STOP also stops the service, which through onDestroy takes
        // down the notification and releases the session.
        if ("com.symerex.mobiconnect.softremote.notification.UPDATE".equals(intent.getAction())) {
            updateNotification(intent);
        }
        else if ("com.symerex.mobiconnect.softremote.notification.PLAY_PAUSE_TOGGLE".equals(intent.getAction())) {
            SoftRemote.getInstance().togglePlayPause();
        }
        else if ("com.symerex.mobiconnect.softremote.notification.STOP".equals(intent.getAction())) {
            SoftRemote.getInstance().stop(null);
            stopSelf();
        }
        else if ("com.symerex.mobiconnect.softremote.notification.TOGGLE_MUTE".equals(intent.getAction())) {
            SoftRemote.getInstance().toggleMute();
        }

        // With START_NOT_STICKY, a killed service is not recreated until a new start request
        // arrives.
        return Service.START_NOT_STICKY;
    }

    private void updateNotification(Intent updateIntent) {
        MediaMetadataCompat metadata = updateIntent.getParcelableExtra("com.symerex.mobiconnect.softremote.notification.METADATA_EXTRA");
        MobiLog.getLog().d(TAG, "update metadata: {}", metadata);

        String title = null;
        String subtitle = null;
        boolean isMuted = false;
        boolean isPaused = false;
        // Without metadata, or once the session is gone, the session is left untouched. The
        // notification then falls back to empty title and text, the pause icon and the mute-off
        // icon.
        if (mMediaSession != null && metadata != null) {
            title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            subtitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
            isMuted = Boolean.valueOf(metadata.getString("muteState"));
            isPaused = Boolean.valueOf(metadata.getString("pausedState"));

            PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP);
            // The position is reported as unknown at speed 1, stamped with elapsedRealtime, and
            // only play/pause and stop are advertised as supported.
            PlaybackStateCompat playbackState = playbackStateBuilder
                    .setState(isPaused ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1, SystemClock.elapsedRealtime())
                    .build();
            mMediaSession.setPlaybackState(playbackState);
            mMediaSession.setMetadata(metadata);
            mMediaSession.setActive(true);
        }

        // Tapping the notification opens the main activity, addressed by class name.
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW).setComponent(
                new ComponentName(getApplicationContext(), "com.symerex.client.connect.mobile.MainActivity"));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setLargeIcon(metadata != null ?
                metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART) : null);
        builder.setShowWhen(false);
        builder.setOngoing(true);
        builder = builder
                .setContentTitle(title != null ? title : "")
                .setContentText(subtitle != null ? subtitle : "");
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0));
        // The action order is fixed as 0 play or pause, 1 stop and 2 mute, and
        // setShowActionsInCompactView below depends on these indices.
        builder = builder
                .addAction(isPaused ? mPlayAction : mPauseAction)
                .addAction(mStopAction)
                .addAction(isMuted ? mMuteOnStateAction : mMuteOffStateAction);
        android.support.v4.media.app.NotificationCompat.MediaStyle style =
                new android.support.v4.media.app.NotificationCompat.MediaStyle();
        style.setShowActionsInCompactView(0, 1, 2);
        style.setMediaSession(mMediaSession != null ?
                mMediaSession.getSessionToken() : null);
        Notification notification = builder.setStyle(style).build();
        // FLAG_NO_CLEAR keeps a clear-all gesture from dismissing the notification.
        notification.flags = Notification.FLAG_NO_CLEAR;

        MobiLog.getLog().i(TAG, "SoftRemoteNotificationService => NotificationManager: post notification ID {}",
                Constants.SOFT_REMOTE_NOTIFICATION_ID);
        // The same ID is used on every update, so each call replaces the one notification while
        // keeping the service in the foreground.
        startForeground(Constants.SOFT_REMOTE_NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is driven only through start intents.
        return null;
    }

    /**
     * Stops the service when the controller connection changes or authentication fails.
     */
    @Override
    public boolean onControllerChanged(final ControllerManager.ControllerEvent controllerEvent) {
        // Other events are ignored, and true is returned for every event.
        switch(controllerEvent) {
            case EVENT_CONTROLLER_DEVICE_CONNECTION_CHANGED:
            case EVENT_CONTROLLER_AUTHENTICATION_FAILURE:
                MobiLog.getLog().d(TAG, "controller change event: {}", controllerEvent);
                stopSelf();
            default:
                break;
        }
        return true;
    }
}
