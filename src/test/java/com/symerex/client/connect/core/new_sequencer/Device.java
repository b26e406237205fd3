/*
 * Acts as Android and the user for the start-up tests, on top of Robolectric. It grants
 * permissions, sets the reported version, and drives activities through ActivityControllers kept
 * in the order they were started, with the last one in front. Robolectric only records the app's
 * startActivity calls. follow picks them up from the application's started-activity queue and
 * starts the matching one, which pauses and stops the previous front. Waits poll a condition while
 * running the main looper in short steps with real sleeps, so that answers from other threads,
 * such as the stub backend's, can reach the looper.
 */
package com.symerex.client.connect.core.new_sequencer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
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

import rx.Subscriber;

/**
 * What the start-up tests do as Android and the user do: tap the launcher icon, start the
 * activities that the app asks for, press Home, wait for what the app shows and tap it.
 */
public final class Device {

    /**
     * Every controller ever started, never removed: closed and tearDown go over all of them, and
     * top is the last one.
     */
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

    /** Grants what the manifest asks for, as the user does at the system's prompts. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Grants what the manifest asks for except the given permissions. */
    public static void grantPermissionsExcept(String... refused) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> granted = new ArrayList<>();
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            // Exact string match, so a refused name that the manifest does not request has no
            // effect.
            if (!java.util.Arrays.asList(refused).contains(permission)) {
                granted.add(permission);
            }
        }
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
    }

    /** Makes the installed app report the given version. */
    public static void installedVersion(String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        // Overwrites versionName in the package info that the shadow package manager hands out, so
        // the app's later lookups read the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /** Taps the launcher icon (the app's process starting first, as the start host does it). */
    public Activity launch() {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        try {
            AppHost.processStart();
        } catch (Exception e) {
            // Wrapped because launch declares no checked exception; a failing process start fails
            // the test.
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that the intent resolves to, the last one going to the background. */
    public Activity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit component wins; otherwise the package manager resolves the intent, and an
        // intent it cannot resolve fails the test.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                fail("no activity handles " + intent);
            }
            name = info.activityInfo.name;
        }
        if (!mControllers.isEmpty()) {
            Activity last = current();
            // The old front is paused and stopped only if it is not already finishing, so an
            // activity that finished itself is left as it is.
            if (!last.isFinishing()) {
                top().pause().stop();
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // setup runs create, start and resume, so the returned activity is in front and
            // visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            mControllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity of the given type and starts it. */
    public <T extends Activity> T follow(final Class<T> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each poll takes the next intent off the queue; one that does not resolve to the
            // given type is dropped rather than started, so it is lost to any later follow call.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                String name = next.getComponent() != null ? next.getComponent().getClassName()
                        : info != null ? info.activityInfo.name : null;
                if (type.getName().equals(name)) {
                    return type.cast(start(next));
                }
            }
            idle(100);
        }
        fail("the app started no " + type.getSimpleName());
        return null;
    }

    /** The activity in front. */
    public Activity current() {
        return top().get();
    }

    private ActivityController<? extends Activity> top() {
        // Fails with an index error when no activity has been started yet.
        return mControllers.get(mControllers.size() - 1);
    }

    /** Presses Home: the activity in front goes to the background. */
    public void home() {
        top().pause().stop();
    }

    /** Comes back to the activity in front, as from the recent apps. */
    public void bringBack() {
        // restart comes before resume, the order in which a stopped activity returns; home must
        // have stopped it first.
        top().restart().resume();
    }

    /** True once every activity that was started is finishing: the app is closed. */
    public boolean closed() {
        // With no activity started the loop is empty and the app counts as closed.
        for (ActivityController<? extends Activity> controller : mControllers) {
            if (!controller.get().isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /** Ends the activities, as the process going away would. */
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : mControllers) {
            try {
                // Controllers that are already destroyed throw on these transitions; they are
                // skipped so the others still end.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
        // Dismissing a dialog still showing keeps it from outliving the test; the idle then lets
        // the resulting work run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        idle(200);
    }

    /** Runs the main looper until the condition holds, or fails after 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Boolean.TRUE.equals treats a null answer as false. The condition is checked before each
        // idle, so one that already holds returns at once, and the 30 s are measured in real time.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(100);
        }
    }

    /** A condition: the start-up sequence that runs now has ended, completed or failed. */
    public static Callable<Boolean> startUpEnded() {
        // One-element array so that the subscriber can set the flag the returned condition reads.
        final boolean[] ended = new boolean[1];
        // Subscribes now, to the sequence that is current at this call, so a run started later is
        // not watched; completion and error both count as ended.
        AppManager.getStartUpSequence().subscribe(new Subscriber<RXSequenceEvent>() {
            @Override
            public void onCompleted() {
                ended[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                ended[0] = true;
            }

            @Override
            public void onNext(RXSequenceEvent event) {
            }
        });
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ended[0];
            }
        };
    }

    /** Lets the app run for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Each pass advances the main looper 50 ms on its own clock and then sleeps 25 ms of
            // real time. idle(200) therefore makes at most 8 passes, or up to 400 ms of looper
            // time, and even idle(0) makes one pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits for a dialog to show and returns it. */
    public static Dialog dialog() throws Exception {
        waitFor("a dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        // Returns the latest dialog again, which is the one seen showing unless another has
        // appeared since.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the alert dialog (DialogInterface.BUTTON_*). */
    public static void tap(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // The dialog must be an AlertDialog or the cast fails; the idle lets the click's posted
        // work run.
        idle(200);
    }

    /** The texts that the view shows, one string. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Any view that is not VISIBLE, whether INVISIBLE or GONE, is skipped along with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons are TextViews too, so their labels are collected; each text ends with a
            // newline.
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
