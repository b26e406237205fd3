/*
 * The start's host (not the app): does what Android and the user do to start the app in
 * Robolectric. It starts the backend stand-in and points the JVM's proxy at it, grants the
 * permissions that the manifest asks for, starts the launcher activity of the manifest, follows
 * every activity that the app starts, and prints each screen that it reaches (the activity and the
 * texts it shows). A URI given to it is then opened as a VIEW intent, as a link the user taps. It
 * answers the Facebook SDK's login as Facebook's login page does for a test user (facebookLogin). It
 * creates none of the app's classes itself: Robolectric makes the Application, the activities and
 * the content providers from the manifest and the intents. As Android does, it creates the surface
 * of each video view that a screen lays out in its window. With -Dcast.device=<name> it places a
 * Cast receiver (a TV) of that name on this machine's network, whose receiver application checks
 * codes with the backend stand-in.
 */
package com.symerex.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.cast.CastReceiver;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.symerex.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppHost {

    /** How long a screen may stay without starting another before it counts as reached. */
    private static final long SETTLE_MILLIS = Long.getLong("start.settle", 10000);
    /** How long the whole start may take. */
    private static final long START_MILLIS = 90000;

    /** The token endpoint of the backend stand-in, where a placed Cast receiver checks authorization codes. */
    private static final String RECEIVER_TOKEN_URL =
            "https://auth.service.example/identity/v5/oauth2/samplecarrier/connect/7.0/tokens.json";
    /** The Facebook SDK's login activity, which the host answers as Facebook's login page does. */
    private static final String FACEBOOK_LOGIN = "com.facebook.FacebookActivity";

    private static StubServer sServer;
    /** The Application whose process start has been done. */
    private static Application sProcess;

    private final PrintStream mOut;
    private ActivityController<? extends Activity> mController;
    private final List<String> mScreens = new ArrayList<String>();
    private final Set<SurfaceView> mSurfaces = new HashSet<SurfaceView>();
    private Dialog mShownDialog;

    public AppHost(PrintStream out) {
        mOut = out;
    }

    /** Starts the backend stand-in on this machine and points the JVM's proxy at it. */
    public static synchronized StubServer startBackend() throws Exception {
        // Android's runtime sets the HTTP user agent; the app's REST clients send it.
        if (System.getProperty("http.agent") == null) {
            // The string is fixed here, whereas Android's runtime builds the agent from its own VM
            // version and the device's build.
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        }
        if (sServer == null) {
            sServer = new StubServer();
            if (Boolean.getBoolean("start.log")) {
                sServer.setLog(System.out);
            }
            sServer.start();
            sServer.useAsProxy();
        }
        return sServer;
    }

    public static synchronized void stopBackend() throws Exception {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /**
     * What Android does when the app's process starts and Robolectric leaves out: it makes the
     * content providers that the manifest declares (the Facebook SDK initialises itself in one),
     * once per process. This device has no advertising-id service for the Facebook SDK to bind.
     * URL connections are Android's, OkHttp's (the JVM's own refuse a GET in chunked streaming
     * mode, as the Facebook SDK makes its Graph requests); the JVM takes them once.
     */
    public static synchronized void processStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (sProcess == app) {
            return;
        }
        sProcess = app;
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySet) {
            // an earlier process start in this JVM set them
        }
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) app.getClassLoader().loadClass(provider.name);
            Robolectric.setupContentProvider(type, provider.authority);
        }
    }

    /**
     * Grants what the manifest asks for, starts the app's process and then the app from its
     * launcher, follows it until it rests on a screen, and returns it.
     */
    public Activity launch() throws Exception {
        return launch(null);
    }

    /**
     * Starts the app from its launcher and follows it until it rests on a screen of the given
     * activity (any screen when null), however long its start-up takes within the start's time.
     */
    public Activity launch(Class<? extends Activity> screen) throws Exception {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = mOut;
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        return follow(pm.getLaunchIntentForPackage(app.getPackageName()), screen);
    }

    /**
     * Opens a URI as the user tapping a link would (the app's process starting first when it has
     * not), and follows the app from there.
     */
    public Activity open(String uri) throws Exception {
        return follow(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), null);
    }

    /** Follows the activities that the app has started since, until it rests on a screen again. */
    public Activity follow() throws Exception {
        return follow(null, null);
    }

    /** The screens reached so far, each as its activity and texts. */
    public List<String> getScreens() {
        return mScreens;
    }

    public Activity current() {
        return mController == null ? null : mController.get();
    }

    private Activity follow(Intent intent, Class<? extends Activity> screen) throws Exception {
        processStart();
        Application app = RuntimeEnvironment.getApplication();
        String castDevice = System.getProperty("cast.device");
        if (castDevice != null && !castDevice.isEmpty()) {
            CastReceiver.place(app, castDevice, RECEIVER_TOKEN_URL);
        }
        long end = System.currentTimeMillis() + START_MILLIS;
        long quietSince = System.currentTimeMillis();
        boolean printed = false;
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                startActivity(intent);
                intent = null;
                quietSince = System.currentTimeMillis();
                printed = false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            if (current() != null) {
                createSurfaces(current().getWindow().getDecorView(), mSurfaces);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != mShownDialog && dialog.isShowing()) {
                mShownDialog = dialog;
                print("Dialog", dialog.getWindow().getDecorView());
            }
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && System.currentTimeMillis() - quietSince > SETTLE_MILLIS
                    && (screen == null || screen.isInstance(current()))) {
                if (!printed) {
                    printed = true;
                    print(current().getClass().getName(), current().getWindow().getDecorView());
                }
                return current();
            }
        }
        print(current().getClass().getName() + " (still busy)", current().getWindow().getDecorView());
        return current();
    }

    private void startActivity(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            // An intent that nothing resolves is only reported and dropped, whereas on Android the
            // app's own startActivity call would throw ActivityNotFoundException.
            if (resolved == null) {
                mOut.println("-- no activity handles " + intent);
                return;
            }
            name = resolved.activityInfo.name;
        }
        if (FACEBOOK_LOGIN.equals(name)) {
            mOut.println("-- signing in to Facebook as " + System.getProperty("facebook.user", "Test User"));
            facebookLogin(current(), intent);
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) app.getClassLoader().loadClass(name);
        // Only the newest activity keeps a controller. The previous one is paused and stopped, and
        // destroyed only when finishing, but it is never resumed again. Android instead resumes it
        // when the activity above it finishes.
        if (mController != null) {
            Activity previous = mController.get();
            mController.pause().stop();
            if (previous.isFinishing()) {
                mController.destroy();
            }
        }
        mOut.println("-- starting " + name + (intent.getData() != null ? " for " + intent.getData() : ""));
        mController = Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Facebook's login as a device without the Facebook app shows it: the SDK's login activity,
     * which the caller started for a result, opens Facebook's login page in a web dialog. There the
     * user signs in as the test user that -Dfacebook.user names ("Test User" when unset), granting
     * what the page asks for, and the page redirects to the SDK with that user's access token
     * ("<user id>-<name, base64url>", which the backend stand-in's Graph reads) and a signed request
     * naming the user id. The login activity's result then goes back to the caller.
     */
    public static void facebookLogin(Activity caller, Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) caller.getClassLoader().loadClass(FACEBOOK_LOGIN);
        ActivityController<? extends Activity> login = Robolectric.buildActivity(type, intent);
        shadowOf(login.get()).setCallingActivity(caller.getComponentName());
        login.setup();
        WebView page = null;
        long end = System.currentTimeMillis() + START_MILLIS;
        while (page == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            page = dialog != null && dialog.isShowing() ? webView(dialog.getWindow().getDecorView()) : null;
        }
        if (page == null) {
            throw new IllegalStateException("The Facebook SDK's login page did not open");
        }
        Uri asked = Uri.parse(shadowOf(page).getLastLoadedUrl());
        String name = System.getProperty("facebook.user", "Test User");
        // The id is the name's hash code with the sign bit cleared, so the same name always gives
        // the same non-negative id. Facebook assigns real user ids itself.
        String id = String.valueOf(name.hashCode() & Integer.MAX_VALUE);
        String token = id + "-" + Base64.getUrlEncoder().withoutPadding().encodeToString(name.getBytes(StandardCharsets.UTF_8));
        // The request carries no signature before the dot, unlike Facebook's, whose first part is
        // an HMAC-SHA256 signature of the payload.
        String signed = "unsigned." + Base64.getEncoder().encodeToString(("{\"user_id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
        String state = asked.getQueryParameter("state");
        String redirect = asked.getQueryParameter("redirect_uri") + "#access_token=" + token + "&expires_in=5184000"
                + "&signed_request=" + URLEncoder.encode(signed, "UTF-8")
                + "&granted_scopes=" + URLEncoder.encode(asked.getQueryParameter("scope"), "UTF-8")
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, "UTF-8"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        while (!login.get().isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(caller).receiveResult(intent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        login.pause().stop().destroy();
    }

    /**
     * What Android does once a video view is laid out in a window and Robolectric leaves out: it
     * creates the view's surface and tells the view's callbacks, once per view (kept in created).
     */
    public static void createSurfaces(View view, Set<SurfaceView> created) {
        // Only surfaceCreated is called, and each view gets it once, tracked by the set. Android
        // follows it with surfaceChanged, which gives the format and size, and later calls
        // surfaceDestroyed; neither happens here.
        if (view instanceof SurfaceView && view.isShown() && view.isAttachedToWindow() && created.add((SurfaceView) view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                    shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i), created);
            }
        }
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void print(String title, View root) {
        StringBuilder screen = new StringBuilder("== ").append(title);
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        for (String text : texts) {
            screen.append("\n   ").append(text);
        }
        mScreens.add(screen.toString());
        mOut.println(screen);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
