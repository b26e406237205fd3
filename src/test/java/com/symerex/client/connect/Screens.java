package com.symerex.client.connect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.symerex.client.connect.core.AppManager;
import com.symerex.stub.host.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the system tests do as Android and the user would: grant the manifest's permissions, open a
 * link with the activity that the manifest's VIEW filters pick, and wait while the app works.
 */
public final class Screens {

    private static final List<ActivityController<?>> sStarted = new ArrayList<ActivityController<?>>();

    private Screens() {
    }

    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        assertNotNull("no activity for " + intent, info);
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sStarted.add(controller);
        return controller;
    }

    /** Leaves and closes the activities started so far, as leaving the app and its finishing them would. */
    public static void closeAll() {
        for (int i = sStarted.size() - 1; i >= 0; i--) {
            try {
                sStarted.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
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
        T activity = Screens.<T>start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).get();
        idle(200);
        return activity;
    }

    /** Runs the main looper for a while, letting background threads work too. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds; fails with the message after the time is up. */
    public static void waitFor(String message, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue(message, System.currentTimeMillis() < end);
            idle(50);
        }
    }
}
