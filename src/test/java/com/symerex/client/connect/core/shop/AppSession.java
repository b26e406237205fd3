/*
 * Bundles Robolectric helpers that act as the device, the user and a second device of the same
 * line. The constructor runs the process start, starts the backend, grants every permission the
 * manifest requests and sets the SIM's line and ANDROID_ID. otherDevice then signs a second device
 * in with a line and keeps its token and profile, which call() puts into every later request.
 * waitFor is the single polling loop: it advances the main looper in 100 ms steps and fails after
 * 20 s, and waitForText, follow and the tests build on it. follow turns the app's last
 * startActivity into a real Robolectric activity and keeps its intent for started().
 */
package com.symerex.client.connect.core.shop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.symerex.client.connect.core.login.SignInHost;
import com.symerex.client.connect.core.new_sequencer.Device;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.server.Backend;
import com.symerex.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the shop and personalization tests do as the user and the device do: a SIM of the carrier
 * (the line the app signs in with), the permissions granted, waiting for a screen to show a text,
 * and another device of the same line that talks to the backend stand-in as the app does.
 */
public final class AppSession {

    public final AppHost mHost = new AppHost(System.out);
    public final StubServer mServer;
    /**
     * Collects the server's log lines for requests().
     */
    private final ByteArrayOutputStream mRequests = new ByteArrayOutputStream();
    /**
     * Static, so follow() and started() share it across all instances; it holds only the most
     * recent intent.
     */
    private static Intent sStarted;
    /**
     * mToken and mProfile are set only by otherDevice; before that, call() sends "Bearer null" and
     * fills {profile} with "null".
     */
    private String mToken;
    private String mProfile;

    /** Starts the backend (before the Application is made); a screen counts as reached after 1.5 s. */
    public static StubServer startBackend() throws Exception {
        // Set first, so the property is in place when AppHost.startBackend runs.
        System.setProperty("start.settle", "1500");
        return AppHost.startBackend();
    }

    /**
     * The device with the app's process started (its manifest's providers made, as Android does),
     * the app's permissions granted, and the line of its SIM (null for none).
     */
    public AppSession(String line) throws Exception {
        SignInHost.processStart();
        mServer = AppHost.startBackend();
        // Autoflush is on, so each logged line reaches mRequests as soon as it is printed.
        mServer.setLog(new PrintStream(mRequests, true));
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions that the manifest requests, read from the package info.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        if (line != null) {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(line);
            // ANDROID_ID is derived from the line, for example "device-5550100011", so each line
            // gives a distinct device id.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + line);
        }
    }

    /**
     * Starts the app from its launcher as the user does, waits until its start-up sequence (the
     * sign-in by the line included) has finished, and returns the screen that it goes on to.
     */
    public Activity launch() throws Exception {
        mHost.launch();
        waitFor("the start-up sequence", Device.startUpEnded());
        // Waits for start-up to finish before follow(), so the activity returned is the one
        // start-up went on to.
        return mHost.follow();
    }

    /** The requests that the server has had, one line each. */
    public String requests() {
        return mRequests.toString();
    }

    /** Another device of the line signs in at the carrier gateway; returns its profile id. */
    public String otherDevice(String line) {
        // The line header goes only on the token request; replaceAll keeps the captured token, and
        // returns the whole body unchanged if the field is missing.
        mToken = call("POST", "/identity/v5/oauth2/{cpv}/tokens.json", "{\"grant_type\":\"gateway_header\"}", line)
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        mProfile = call("GET", "/core/v5/session/{cpv}/current/profile.json", "", null)
                .replaceAll(".*\"profile_id\":\"([^\"]+)\".*", "$1");
        return mProfile;
    }

    /** A request of the other device to the backend ({cpv} and {profile} filled in); its answer. */
    public String call(String method, String path, String body, String line) {
        Backend.Request r = new Backend.Request();
        r.method = method;
        // For example "/core/v5/prefs/{cpv}/default/{profile}/..." becomes
        // "/core/v5/prefs/samplecarrier/connect/7.0/default/<profile id>/...".
        r.path = path.replace("{cpv}", "samplecarrier/connect/7.0").replace("{profile}", String.valueOf(mProfile));
        r.body = body;
        r.headers.put("authorization", "Bearer " + mToken);
        if (line != null) {
            r.headers.put("x-symerex-vuid", line);
        }
        // The request is handled by the backend object in-process and synchronously, and the
        // answer's bytes are decoded as UTF-8.
        return new String(mServer.getBackend().handle(r).body, StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline runs on wall-clock time; the condition is checked before any idling, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each turn advances 100 ms of looper time, then sleeps 50 ms of real time for work on
            // other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Waits until the activity shows the text (scrolling its lists to it), and returns its view. */
    public static View waitForText(Activity activity, String text) throws Exception {
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until a view under the root shows the text (scrolling lists to it), and returns it. */
    public static View waitForText(final View root, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor("\"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = scrollTo(root, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The first visible view under the root that shows the text, or null. */
    public static View find(View view, String text) {
        // Hidden subtrees are skipped, and the match must be the exact whole text, not a part of
        // it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view showing the text, scrolling each list under the root through its rows as the user would. */
    private static View scrollTo(View root, String text) {
        View found = find(root, text);
        // Scrolls a RecyclerView one position at a time, idling 50 ms so new rows bind; a list of
        // 10 items takes at most 10 scrolls.
        if (found == null && root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; found == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                found = find(root, text);
            }
        }
        // Then descends into the children, so lists nested deeper are also scrolled.
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = scrollTo(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }

    /** Taps the view as the user does: the nearest view (or ancestor) that takes clicks, or its list row. */
    public static void tap(View view) throws Exception {
        // Climbs to the nearest clickable view, CompoundButton or direct child of an AdapterView,
        // stopping at the root.
        while (!view.hasOnClickListeners() && !(view instanceof CompoundButton) && !(view.getParent() instanceof AdapterView)
                && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // Rows of an AdapterView take item clicks rather than their own, so the row's position and
        // id go to performItemClick.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // 300 ms of looper time lets the app react before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens the side menu of the screen and taps its row that shows the title, scrolled to as the user does. */
    public static void tapMenuRow(Activity screen, String title) throws Exception {
        ((DrawerLayout) screen.findViewById(com.symerex.client.connect.mobile.R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ListView rows = (ListView) screen.findViewById(com.symerex.client.connect.mobile.R.id.menu_list);
        // Selects the last row before the search for the title starts.
        rows.setSelection(rows.getCount() - 1);
        tap(waitForText(rows, title));
    }

    /** The intent (as the app sent it) of the activity that follow() started last. */
    public static Intent started() {
        return sStarted;
    }

    /** Starts the activity that the app asked for last, as Android does, and returns it when it is set up. */
    public static Activity follow() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitFor("an activity to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Takes intents off the queue, so each started activity is followed at most once.
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        Intent intent = started[0];
        sStarted = intent;
        // Uses the explicit component if there is one; otherwise resolves the implicit intent
        // through the package manager.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) app.getClassLoader().loadClass(name);
        // A copy of the intent is handed to the new activity, while sStarted keeps the one the app
        // sent.
        Activity activity = Robolectric.buildActivity(type, new Intent(intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /** The nearest ancestor of the view (or the view) that holds a view with the id. */
    public static View holder(View view, int id) {
        // Returns null if no ancestor up to the root holds the id.
        while (view != null && view.findViewById(id) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
}
