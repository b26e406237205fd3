/*
 * Checks that the player's captions follow the system caption settings, and that the CC button's
 * choice carries over to the next video. The system CaptioningManager is set up through its shadow
 * before any screen opens. The captions condition finds the ExoPlayer SubtitleView anywhere in the
 * window and reads its style field to compare colours and edge type. Two episodes open in turn,
 * and the test backs out of the first before opening the second.
 */
package com.symerex.client.connect.core.media;

import static com.symerex.client.connect.core.media.Viewer.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.media.inline.InlinePlaybackFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.PlayServicesLocation;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Captions from the player's CC button (D11), in the caption style of Android's settings, on
 * streams with an English text track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class, PlayServicesLocation.ClientBuilder.class,
        PlayServicesLocation.FusedLocation.class, PlayServicesLocation.PlaceGeocoder.class})
public class ClosedCaptionTest {

    @BeforeClass
    public static void backend() throws Exception {
        Viewer.backend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    /**
     * With captions turned on in Android's settings (yellow on blue), an episode plays with them
     * in that style; the CC button turns them off, the next episode starts without them, and
     * there the button turns them on in the system style.
     */
    @Test
    public void ccButtonTurnsCaptionsOnAndOffForTheNextVideosToo() throws Exception {
        CaptioningManager system = (CaptioningManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAPTIONING_SERVICE);
        // This is set before the first screen opens, so the player starts with captions enabled
        // and with this style.
        shadowOf(system).setEnabled(true);
        // Only the yellow foreground, the blue background and the outline edge are compared later;
        // the other values are not checked.
        shadowOf(system).setUserStyle(Color.YELLOW, Color.BLUE, CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE, Color.BLACK,
                Color.TRANSPARENT, "sans-serif");
        Viewer.phone("5550002002");
        AppHost host = new AppHost(System.out);
        Activity details = Viewer.open(host, PathHelper.getVodDetails("e-pixel-101"));
        waitFor("the episode playing", playing(details));
        Viewer.tap(details.findViewById(R.id.playback_layout));
        waitFor("captions in the system style", captions(details, true));
        tapCc(details);
        waitFor("captions off", captions(details, false));
        // Two backs: one leaves full screen and the other leaves the details screen, before the
        // second episode opens.
        details.onBackPressed();
        details.onBackPressed();

        details = Viewer.open(host, PathHelper.getVodDetails("e-pixel-102"));
        waitFor("the next episode playing", playing(details));
        Viewer.tap(details.findViewById(R.id.playback_layout));
        waitFor("full screen playback", Viewer.mode(details, InlinePlaybackFragment.FULL_SCREEN));
        // A fixed second of app time gives captions the chance to appear, so the negative check
        // below does not pass just by running too early.
        Viewer.idle(1000);
        // The condition is called once instead of waited on, because absence can only be checked
        // at a single moment.
        assertFalse(captions(details, true).call());
        tapCc(details);
        waitFor("captions on in the system style", captions(details, true));
    }

    /** Touches the player, which shows its controls, and taps their CC button. */
    private static void tapCc(Activity details) throws Exception {
        View player = details.findViewById(R.id.inline_fragment);
        long now = SystemClock.uptimeMillis();
        // The touch lands at (10, 10) in the player fragment's view to bring up the controls; tap
        // then waits until the CC button is shown.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Viewer.tap(details.findViewById(R.id.playback_btn_cc));
    }

    /**
     * A condition: the player's subtitle view over the video is shown with the system caption
     * style (on), or shows none (off).
     */
    private static Callable<Boolean> captions(final Activity details, final boolean on) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SubtitleView view = subtitles(details.getWindow().getDecorView());
                // The style is read from SubtitleView's field named style, so this depends on that
                // field's name in the library.
                CaptionStyleCompat style = view == null ? null : (CaptionStyleCompat) Screens.field(view, "style");
                // Captions count as shown only with a view, a view shown through all its ancestors
                // and a style set. If any of these is missing, the condition reads as off.
                boolean shown = view != null && view.isShown() && style != null;
                // For on, the style must also match yellow on blue with an outline edge; a shown
                // view in any other style fails.
                return on ? shown && style.foregroundColor == Color.YELLOW && style.backgroundColor == Color.BLUE
                        && style.edgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE : !shown;
            }
        };
    }

    private static SubtitleView subtitles(View view) {
        // The search goes depth-first and returns the first SubtitleView in child order, or null
        // when the tree has none, which captions treats as off.
        if (view instanceof SubtitleView) {
            return (SubtitleView) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group loops zero
        // times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SubtitleView found = subtitles(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Callable<Boolean> playing(final Activity details) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Viewer.player(details).isPlaying();
            }
        };
    }
}
