package com.symerex.client.connect.core.media;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symerex.client.connect.core.media.inline.InlinePlaybackFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
import com.google.gson.JsonParser;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.PlayServicesLocation;
import com.symerex.stub.server.Backend;
import com.symerex.stub.server.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * What the details and playback tests do as the phone and its user: a phone on the carrier's LTE
 * network (its line signs in silently) at a place, the backend stand-in whose requests are read
 * back, opening a link, waiting for the app and reading what a screen shows. While it waits, it
 * creates the video surfaces that the screen lays out, as the host does for Android.
 */
public final class Viewer {

    /**
     * The list is synchronized because the server writes to it from its own threads while tests
     * read it. Iteration still locks the list itself, as count does.
     */
    private static final List<String> sRequests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Handed to the host on every idle; phone() clears it so views from an earlier test are not
     * carried over.
     */
    private static final Set<SurfaceView> sSurfaces = new HashSet<SurfaceView>();
    private static StubServer sServer;

    private Viewer() {
    }

    /** Starts the backend stand-in, keeping each request line; a screen rests after 1.5 s. */
    public static StubServer backend() throws Exception {
        System.setProperty("start.settle", "1500");
        sServer = AppHost.startBackend();
        // Boolean.getBoolean reads a system property, so running with -Dstart.log=true also echoes
        // the log to standard out.
        final boolean echo = Boolean.getBoolean("start.log");
        // With autoflush on, each println from the server reaches flush at once, which moves the
        // buffered text into sRequests line by line.
        sServer.setLog(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                for (String line : toString().split("\n")) {
                    // Blank lines, such as the one left after a trailing newline, are skipped.
                    if (!line.isEmpty()) {
                        sRequests.add(line);
                    }
                }
                if (echo) {
                    System.out.print(toString());
                }
                // The buffer is emptied after each flush so the next flush does not add the same
                // lines again.
                reset();
            }
        }, true));
        return sServer;
    }

    /**
     * The phone with the given line number (none: not on the carrier's network, so no silent
     * sign-in), signed in by its carrier, at a place in the given country.
     */
    public static void phone(String line, double latitude, double longitude, String countryCode, String countryName)
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-" + line);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(line);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // A connected LTE mobile network, matching the telephony network type set above.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Every permission the manifest requests is granted, so no permission prompt interrupts a
        // flow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        PlayServicesLocation.place(latitude, longitude, countryCode, countryName);
        sRequests.clear();
        sSurfaces.clear();
    }

    /** The phone in Chicago. */
    public static void phone(String line) throws Exception {
        phone(line, 41.88, -87.63, "US", "United States");
    }

    /** Runs the app (creating the video surfaces that it lays out) until the condition holds, or fails after 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, 100);
    }

    /** Waits as above, the app's clock moving by the given step each time. */
    public static void waitFor(String what, Callable<Boolean> condition, long stepMillis) throws Exception {
        // The deadline is in wall-clock time, while the app's clock moves one step per loop, so
        // the number of loops depends on how long each idle takes.
        long end = System.currentTimeMillis() + 30000;
        // Boolean.TRUE.equals treats a null result as false, so polling continues.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                // The message shows at most the last 8 log lines; with fewer lines, Math.max
                // starts the sublist at 0.
                fail("timed out waiting for " + what + "; last requests: "
                        + sRequests.subList(Math.max(0, sRequests.size() - 8), sRequests.size()));
            }
            idle(stepMillis);
        }
    }

    public static void idle(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(50);
        for (Activity activity : new Activity[] {current()}) {
            if (activity != null) {
                // Surfaces are created only for the current screen, the one set by open or follow;
                // until one of them runs, nothing is created.
                AppHost.createSurfaces(activity.getWindow().getDecorView(), sSurfaces);
            }
        }
    }

    private static Activity sCurrent;

    /** Opens a link, as a tap on it would, and returns the screen that it reaches. */
    public static Activity open(AppHost host, String uri) throws Exception {
        sCurrent = host.open(uri);
        return sCurrent;
    }

    /** Follows the screen that a tap started, as Android starts it, and returns it. */
    public static Activity follow() throws Exception {
        sCurrent = Screens.follow();
        return sCurrent;
    }

    /** Presses Home: the screen followed last goes to the background. */
    public static void home() {
        // This acts on the screen Screens followed last, not on sCurrent, so it needs a follow()
        // before it.
        Screens.followed().pause().stop();
    }

    /** Comes back to the screen followed last, as from the recent apps. */
    public static void bringBack() {
        Screens.followed().restart().resume();
    }

    static Activity current() {
        return sCurrent;
    }

    /** Taps the view once the screen shows it. */
    public static void tap(final View view) throws Exception {
        waitFor("a view to tap", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown requires the view and all its ancestors to be visible and attached, so a
                // tap never lands on a view that is still hidden.
                return view.isShown();
            }
        });
        view.performClick();
        // One 100 ms step of app time lets the click's work begin before the caller's next check.
        idle(100);
    }

    /** The inline player of a details screen. */
    public static InlinePlaybackFragment player(Activity details) {
        // The player is looked up through the framework fragment manager by the inline_fragment
        // id.
        return (InlinePlaybackFragment) details.getFragmentManager().findFragmentById(R.id.inline_fragment);
    }

    /** A condition: the details screen's player is in the mode. */
    public static Callable<Boolean> mode(final Activity details, final int mode) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player(details).getCurrentMode() == mode;
            }
        };
    }

    /** A condition: the screen shows a text in the view with the id. */
    public static Callable<Boolean> shows(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                // Only a shown TextView with non-empty text counts; any other view type with that
                // id reads as false.
                return view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0;
            }
        };
    }

    /** A condition: the screen shows the text. */
    public static Callable<Boolean> showsText(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        };
    }

    /** A condition: the backend stand-in answered a request matching the pattern. */
    public static Callable<Boolean> requested(final String pattern) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(pattern) > 0;
            }
        };
    }

    /** A condition: the backend stand-in answered the given number of requests matching the pattern. */
    public static Callable<Boolean> requested(final String pattern, final int times) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test uses >=, so more matches than asked still satisfy the condition.
                return count(pattern) >= times;
            }
        };
    }

    /**
     * Each pattern is wrapped in .* and matched against the whole line, so it works as a contains
     * search in regular expression syntax. Dots and ? are special, which is why callers write \\?
     * in URLs; "/channel/stop.json.* -> 200" matches a stop line with any query.
     */
    public static int count(String pattern) {
        int n = 0;
        synchronized (sRequests) {
            for (String line : sRequests) {
                n += line.matches(".*" + pattern + ".*") ? 1 : 0;
            }
        }
        return n;
    }

    /** The texts that the view shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Any view that is not VISIBLE is skipped along with its whole subtree, so texts of hidden
        // parts never appear.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are trimmed, and ones that are blank after trimming are left out.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The dialog that the app shows now, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered. If it is no longer showing, the result is null
        // even when an earlier dialog is still up.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A condition: the app shows a dialog with the text. */
    public static Callable<Boolean> dialogShows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text);
            }
        };
    }

    /** Sends a request to the backend stand-in, as another device of the line's account would. */
    public static JsonObject request(String method, String path, String token, String body) {
        Backend.Request r = new Backend.Request();
        r.method = method;
        // The {cpv} placeholder is filled with a fixed carrier, product and version path. Anything
        // after ? is split into query pairs.
        String[] target = path.replace("{cpv}", "samplecarrier/connect/7.0").split("\\?");
        r.path = target[0];
        for (String pair : target.length > 1 ? target[1].split("&") : new String[0]) {
            // Each pair must contain '='; the key is the text before the first '=' and the value
            // is everything after it.
            r.query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        r.headers.put("authorization", "Bearer " + token);
        r.body = body == null ? "" : body;
        // The backend is called in process rather than over HTTP. The reply must be a JSON object,
        // or getAsJsonObject throws.
        return new JsonParser().parse(new String(sServer.getBackend().handle(r).body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A token of the line's account, as the carrier gateway gives it to another device of the line. */
    public static String lineToken(String line) {
        Backend.Request r = new Backend.Request();
        r.method = "POST";
        r.path = "/identity/v5/oauth2/samplecarrier/connect/7.0/tokens.json";
        // The line is sent as the gateway's vuid header, which stands for the line when this grant
        // type is used.
        r.headers.put("x-symerex-vuid", line);
        r.body = "{\"grant_type\":\"gateway_header\"}";
        return new JsonParser().parse(new String(sServer.getBackend().handle(r).body, StandardCharsets.UTF_8))
                .getAsJsonObject().get("access_token").getAsString();
    }

    public static StubServer server() {
        return sServer;
    }

    /** The profile of the line's account. */
    public static String profileId(String line) {
        // A fresh line token is taken on every call, and the profile is read through it.
        return request("GET", "/core/v5/session/{cpv}/current/profile.json", lineToken(line), null).get("profile_id").getAsString();
    }
}
