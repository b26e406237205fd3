/*
 * Lets tests act on the app's screens: open a link, follow the screen the app starts, wait while
 * the main looper runs, read visible texts and tap views. Every wait advances Robolectric's main
 * looper in 100 ms steps with short real sleeps between them, so both posted work and results from
 * other threads get a chance to arrive. Static fields track the Application last seen, which
 * resets the app's own singletons once per test, and the controller of the screen followed last.
 * tearDown undoes what a test's screens left behind.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.stub.host.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the browse tests do as a user does: wait for a screen to show something, read the texts
 * that it shows and tap a view.
 */
public final class Screens {

    /**
     * The Application seen by the last open; Robolectric makes a new one for each test, so a
     * change marks a test's first screen.
     */
    private static Application sApp;
    /**
     * Set by follow and returned by followed, so tests can drive that screen's pause and resume.
     */
    private static ActivityController<? extends Activity> sFollowed;

    private Screens() {
    }

    /** Starts the backend stand-in; a screen counts as reached after 1.5 s without a new one. */
    public static void startBackend() throws Exception {
        // Set before the backend starts, so the setting is already in place from the first screen.
        System.setProperty("start.settle", "1500");
        AppHost.startBackend();
    }

    /**
     * Opens the URI as a tapped link, after granting what the manifest asks, as the user did. The
     * app's singletons outlive Robolectric's Application between tests; at a test's first screen
     * the guide cache and the alert in view are dropped, as a new process would have them.
     */
    public static Activity open(AppHost host, String uri) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (sApp != app) {
            sApp = app;
            // Log output goes to stdout only when the JVM runs with -Dstart.log=true;
            // Boolean.getBoolean reads that system property.
            if (Boolean.getBoolean("start.log")) {
                ShadowLog.stream = System.out;
            }
            EpgData.getInstance().reset();
            AbstractAlert.resetDialog();
        }
        // Reads every permission the manifest requests and grants them all, so the app's runtime
        // permission checks pass.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        return host.open(uri);
    }

    /**
     * Follows the screen that the app started (a tap goes through Flow: an intent with the
     * screen's URI and extras): starts the activity that the manifest gives it and returns it.
     */
    public static Activity follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the next intent the app asked to start. Each call consumes one, so a second follow
        // needs a second start.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            throw new AssertionError("no screen started");
        }
        ResolveInfo resolved = app.getPackageManager().resolveActivity(started, 0);
        // An explicit component names the class directly; otherwise the manifest's resolution of
        // the intent supplies the activity.
        Class<? extends Activity> type = app.getClassLoader().loadClass(started.getComponent() != null
                ? started.getComponent().getClassName() : resolved.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the screen is
        // on display when returned.
        sFollowed = Robolectric.buildActivity(type, started).setup();
        // Lets the new screen's first loads run for a second before the caller inspects it.
        idle(1000);
        return sFollowed.get();
    }

    /** The lifecycle of the screen followed last, to leave it and come back to it as Android does. */
    public static ActivityController<? extends Activity> followed() {
        return sFollowed;
    }

    /**
     * Leaves no state of the test's screens to the next test (the app's singletons outlive
     * Robolectric's Application): closes the dialog in view and empties the guide cache.
     */
    public static void tearDown() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Lets the dismissal run through the looper before the alert and guide state are reset.
        idle(200);
        AbstractAlert.resetDialog();
        EpgData.getInstance().reset();
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time, not looper time. Each round sleeps 50 ms, so 20 s
        // allows at most about 400 rounds.
        long end = System.currentTimeMillis() + 20000;
        // Boolean.TRUE.equals treats a null result as not yet, instead of throwing while unboxing
        // it.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives threads other than the main one time to post their results
            // before the next round.
            Thread.sleep(50);
        }
    }

    /** Lets the app run for the given time. */
    public static void idle(long millis) throws Exception {
        // With little work per round, idle(1000) makes about 20 rounds of 50 ms sleep, so the
        // looper's clock advances about 2000 ms, more than real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The fragment of the given type that the activity shows, at any depth of nesting. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Starts from the activity's top-level fragments and descends into their child managers.
        T found = find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
        }
        return found;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        // Depth-first: a fragment is checked, then everything nested under it, before its next
        // sibling.
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Only added fragments have their child managers searched.
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** An item's title; a channel's name (its title is the program on now). */
    public static String title(ContentData item) {
        return item.getChannelData() != null ? item.getChannelData().getName() : item.getTitle();
    }

    /** The titles of the items that a list of ContentData shows. */
    public static List<String> titles(View list) {
        Adapter adapter = ((AdapterView<?>) list).getAdapter();
        // Lists with headers or footers wrap their adapter; unwrapping leaves only the content
        // items, so header rows are never cast to ContentData.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        List<String> titles = new ArrayList<String>();
        // A list with no adapter yet gives an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(title((ContentData) adapter.getItem(i)));
        }
        return titles;
    }

    /** Waits until the list shows these titles, in this order. */
    public static void awaitTitles(final View list, List<String> titles) throws Exception {
        awaitEquals(titles, new Callable<Object>() {
            public Object call() {
                return titles(list);
            }
        });
    }

    /** Runs the main looper until the value is the expected one, or fails after 20 s. */
    public static void awaitEquals(Object expected, Callable<?> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Idles 150 ms at a time until the value matches or 20 s pass. The final assertEquals then
        // reports both the expected and the last seen value if time ran out.
        while (!expected.equals(value.call()) && System.currentTimeMillis() < end) {
            idle(150);
        }
        assertEquals(expected, value.call());
    }

    /** A field of the object that the screen keeps to itself (its rows, its modules). */
    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the fields declared by that exact class, so the loop walks up
        // the superclasses to find an inherited field.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The texts of the visible text views under the root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        // With no text to match and no found list, collect only gathers texts.
        collect(root, null, texts, null);
        return texts;
    }

    /** The first visible view under the root that shows the text, or null. */
    public static View withText(View root, String text) {
        List<View> found = new ArrayList<View>();
        collect(root, text, null, found);
        // collect visits views depth-first, so this is the first match in that order.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The window of the dialog on top, or null. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Taps the view showing the text: the nearest view that takes clicks, or the list row. */
    public static void tap(View root, String text) throws Exception {
        View view = withText(root, text);
        if (view == null) {
            // The failure message lists every visible text, to show what the screen held instead.
            fail("no view shows \"" + text + "\" in " + texts(root));
        }
        tap(view);
    }

    public static void tap(View view) throws Exception {
        View v = view;
        // Climbs from the view through its ancestors and clicks the first one with a click
        // listener. A child of an AdapterView is clicked as a list item at its position instead.
        while (v != null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                // After every tap the app runs for 300 ms so it can react.
                idle(300);
                return;
            }
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle(300);
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        // With no listener and no list on the way up, the view's own performClick is still tried.
        view.performClick();
        idle(300);
    }

    private static void collect(View view, String text, List<String> texts, List<View> found) {
        // A hidden or gone view is skipped along with its whole subtree, so texts behind it are
        // neither read nor matched.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Text is trimmed before being recorded or matched, so the target must equal the shown
            // text without surrounding spaces; empty texts are never recorded.
            String s = t == null ? "" : t.toString().trim();
            if (texts != null && s.length() > 0) {
                texts.add(s);
            }
            // Every match is collected; withText uses only the first.
            if (found != null && s.equals(text)) {
                found.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, texts, found);
            }
        }
    }
}
