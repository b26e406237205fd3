package com.symerex.client.connect.core.media;

import static com.symerex.client.connect.core.media.Viewer.requested;
import static com.symerex.client.connect.core.media.Viewer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.CastReceiver;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.media.inline.InlinePlaybackFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.PlayServicesLocation;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;
import com.symerex.stub.host.ShadowNativeMemoryChunk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Casting to a TV on the phone's network (D9), the soft remote's notification (D10) and a media
 * key through its media session (H12). The host places the TV by the cast.device setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class, PlayServicesLocation.ClientBuilder.class,
        PlayServicesLocation.FusedLocation.class, PlayServicesLocation.PlaceGeocoder.class, ShadowNativeMemoryChunk.class})
public class CastingTest {

    private static final String TV = "Living Room TV";

    /** The notification service as Android runs it: made by the first start, gone once stopped. */
    private static ServiceController<? extends Service> sService;

    @BeforeClass
    public static void backend() throws Exception {
        Viewer.backend();
        System.setProperty("cast.device", TV);
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        System.clearProperty("cast.device");
        AppHost.stopBackend();
    }

    /**
     * While an episode plays full screen, the cast button lists the TV; picking it stops the phone's
     * player and plays the episode on the TV, whose title the soft remote shows; its play/pause,
     * mute and seek act on the TV's player. The notification then shows the episode with its three
     * actions, a play/pause media key sent to the media session's receiver pauses the TV, and the
     * notification's Stop ends the TV's playback and takes the notification away.
     */
    @Test
    public void castingAnEpisodeToTheTv() throws Exception {
        Viewer.phone("5550003001");
        AppHost host = new AppHost(System.out);
        final Activity details = Viewer.open(host, PathHelper.getVodDetails("e-pixel-101"));
        waitFor("the episode playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Viewer.player(details).isPlaying();
            }
        });
        Viewer.tap(details.findViewById(R.id.playback_layout));
        waitFor("full screen playback", Viewer.mode(details, InlinePlaybackFragment.FULL_SCREEN));
        touch(Viewer.player(details).getView());
        Viewer.tap(details.findViewById(R.id.ms_icon_playback));
        waitFor("the TV in the device list", Viewer.dialogShows(TV));
        ListView devices = (ListView) Viewer.dialog().findViewById(R.id.ms_list_devices);
        assertEquals("This device", Viewer.texts(devices.getChildAt(0)).get(0));
        int row = Viewer.texts(devices).indexOf(TV);
        devices.performItemClick(devices.getChildAt(row), row, row);

        final View remote = details.findViewById(R.id.softremote_controls);
        final CastReceiver tv = CastReceiver.named(TV);
        waitFor("the episode on the TV", state(tv, MediaStatus.PLAYER_STATE_PLAYING));
        assertEquals("pixel101", tv.getMediaInfo().getContentId());
        assertEquals("Pixel Patrol", tv.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        waitFor("the phone's stream session stopped", requested("/vod/stop.json.* -> 200"));
        assertFalse(Viewer.player(details).isPlaying());
        waitFor("the soft remote", Viewer.showsText(details, "Glitch in the Garden"));
        assertTrue(Viewer.texts(remote).contains("Pixel Patrol"));
        assertEquals("Glitch in the Garden",
                ((TextView) remote.findViewById(R.id.content_description)).getText().toString());

        Viewer.tap(remote.findViewById(R.id.playback_btn_playpause));
        waitFor("the TV paused", state(tv, MediaStatus.PLAYER_STATE_PAUSED));
        Viewer.tap(remote.findViewById(R.id.playback_btn_playpause));
        waitFor("the TV playing again", state(tv, MediaStatus.PLAYER_STATE_PLAYING));
        Viewer.tap(remote.findViewById(R.id.playback_btn_mute));
        assertTrue(tv.isMute());
        drag((SeekBar) remote.findViewById(R.id.playback_seekbar), 0.5f);
        waitFor("the TV at the seek bar's middle", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tv.getPosition() > 600000 && tv.getPosition() < 720000;
            }
        });
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, tv.getPlayerState());

        final NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the soft remote's notification", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                runServices();
                return shadowOf(notifications).getNotification(1000) != null;
            }
        });
        Notification notification = shadowOf(notifications).getNotification(1000);
        assertEquals("Pixel Patrol", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification.actions.length);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals("com.symerex.client.connect.mobile.MainActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor("the TV paused by the media key", state(tv, MediaStatus.PLAYER_STATE_PAUSED));

        notification.actions[1].actionIntent.send();
        waitFor("the notification gone", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                runServices();
                return sService == null && shadowOf(notifications).getNotification(1000) == null;
            }
        });
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, tv.getPlayerState());
        assertFalse(remote.isShown());
    }

    private static Callable<Boolean> state(final CastReceiver tv, final int playerState) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tv.getPlayerState() == playerState;
            }
        };
    }

    /** A finger on the middle of the view and off again. */
    private static void touch(View view) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        Viewer.idle(100);
    }

    /** A finger dragging the seek bar's thumb from its start to the given part of its width. */
    private static void drag(SeekBar bar, float part) throws Exception {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * part, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.getWidth() * part, y, 0));
        Viewer.idle(100);
    }

    /**
     * A media key as Android hands it to the media session's media-button receiver: the broadcast
     * that the session registered for the app's media-button component.
     */
    private static void mediaKey(int keyCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName()), 0).get(0).activityInfo;
        PendingIntent mediaButton = PendingIntent.getBroadcast(app, 0, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(receiver.packageName, receiver.name)), PendingIntent.FLAG_NO_CREATE);
        assertNotNull("the media session's media-button receiver", mediaButton);
        mediaButton.send(app, 0, new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        mediaButton.send(app, 0, new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        Viewer.idle(100);
    }

    /**
     * Android's part for the services that the app starts and stops: the first start makes the
     * service, each start hands it its intent, and a stop (by the app or by the service itself)
     * destroys it.
     */
    private static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (sService == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                sService = Robolectric.buildService(type, intent).create();
            }
            sService.withIntent(intent).startCommand(0, 1);
        }
        boolean stopped = shadowOf(app).getNextStoppedService() != null;
        if (sService != null && (stopped || shadowOf(sService.get()).isStoppedBySelf())) {
            sService.destroy();
            sService = null;
        }
    }
}
