/*
 * Drives system tests through the app on Robolectric's simulated device. start() resolves an
 * Intent through the manifest and records each controller in a static list, which closeAll()
 * unwinds after each test. idle() and waitFor() advance the main looper while also sleeping in
 * real time, so work on background threads can finish. open(), waitForStartUp() and placeWidget()
 * build on these calls.
 */
package com.symerex.client.connect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.symerex.client.connect.core.AppManager;
import com.symerex.stub.host.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the system tests do as Android and the user would: grant the manifest's permissions, open a
 * link with the activity that the manifest's VIEW filters pick, place the app's widget on the home
 * screen, and wait while the app works.
 */
public final class Screens {

    /**
     * Shared by every test in the run. It is filled in start order and emptied only by closeAll().
     */
    private static final List<ActivityController<?>> sStarted = new ArrayList<ActivityController<?>>();

    private Screens() {
    }

    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads every permission the manifest requests and grants all of them on the shadow
        // application at once.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Starts the activity that resolves the intent, as the launcher of a link does (the app's
     * process starting first, as the start host does it).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        AppHost.processStart();
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Fails the test, naming the intent, when no activity matches it.
        assertNotNull("no activity for " + intent, info);
        // The cast is unchecked. If the caller's T differs from the resolved class, the error
        // shows only where the caller uses the activity.
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // launch would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sStarted.add(controller);
        return controller;
    }

    /** Leaves and closes the activities started so far, as leaving the app and its finishing them would. */
    public static void closeAll() {
        // Walks backwards so the newest activity is closed first, as the back stack would.
        for (int i = sStarted.size() - 1; i >= 0; i--) {
            try {
                // An activity that already finished can throw here. The exception is ignored so
                // the remaining activities still close.
                sStarted.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        // Cleared even after such failures, so the next test starts with no leftover activities.
        sStarted.clear();
    }

    /** Idles until the start-up sequence has finished and the app is in the foreground. */
    public static void waitForStartUp() throws Exception {
        waitFor("start-up finished", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppManager.isAppForegroundActive();
            }
        });
    }

    public static <T extends Activity> T open(String uri) throws Exception {
        // Sends the VIEW intent for the uri through start(), then idles 200 ms so the first screen
        // settles before it is returned.
        T activity = Screens.<T>start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).get();
        idle(200);
        return activity;
    }

    /**
     * Places the app's widget whose provider info starts with the layout on the home screen, as a
     * launcher does with a widget that the manifest declares: binds the id to its provider and
     * sends the provider the update. Returns the views the widget shows.
     */
    public static View placeWidget(int widgetId, int layout) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // Like the widget service, the home screen keeps the last full views it was given.
        home.setAlwaysRecreateViewsDuringUpdate(true);
        // Looks only at the app's own receivers of the widget update action. Meta-data is
        // requested so the provider XML can be loaded.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(new Intent(
                AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = receiver.activityInfo.loadXmlMetaData(app.getPackageManager(),
                    AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // Advances the parser to its first start tag, the provider element, whose attribute is
            // read next.
            while (xml != null && xml.next() != XmlResourceParser.START_TAG) {
                // to the appwidget-provider element
            }
            // A missing initialLayout reads as 0, so such a provider never matches a real layout
            // id.
            if (xml != null && xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                    "initialLayout", 0) == layout) {
                AppWidgetProviderInfo info = new AppWidgetProviderInfo();
                info.provider = new ComponentName(app.getPackageName(), receiver.activityInfo.name);
                info.initialLayout = layout;
                // The id is bound before the broadcast, so the provider's update finds it bound.
                home.addBoundWidget(widgetId, info);
                app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
                // Lets the receiver run and push its views before they are read.
                idle(300);
                return home.getViewFor(widgetId);
            }
        }
        throw new AssertionError("the app declares no widget that starts with " + app.getResources().getResourceName(layout));
    }

    /** Runs the main looper for a while, letting background threads work too. */
    public static void idle(long millis) throws InterruptedException {
        // A do-while, so even idle(0) makes one pass. Each pass advances the looper clock by 100
        // ms and sleeps at least 20 ms of real time. So idle(200) makes at most 10 passes and
        // advances the looper by up to 1 s.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds; fails with the message after the time is up. */
    public static void waitFor(String message, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Boolean.TRUE.equals treats a null answer as false. A condition that already holds
        // returns without idling, and an exception from the condition ends the wait.
        while (!Boolean.TRUE.equals(condition.call())) {
            // Checked only after a false answer, so the condition gets one more look after the
            // deadline; the first false answer after it fails the test.
            assertTrue(message, System.currentTimeMillis() < end);
            idle(50);
        }
    }
}
