/*
 * Part of the start's host (not the app): stands in for the outside embed pages that the music
 * video and clip players show in a web view, Vevo's player page (vevo-player.html) and
 * Dailymotion's embed player (www.dailymotion.com/embed/video/<id>), which Robolectric's web view
 * does not load. On loading such a URL, this shadow of WebView plays the page's part through the
 * bridge that the app gave the web view, as the page would: for Vevo, once the page has finished
 * loading, it answers loadVideo, pause(), resume(), seekTo() and stop() through the JavaScript
 * interface "NativeInterface"; for Dailymotion it loads the dmevent URLs that the web view client
 * reads (apiready, then started, durationchange, playing, timeupdate, pause, end) and answers
 * player.api calls. A tap on the page is the page's own play/pause control. Playing moves the
 * position by the clock of the main looper, one report a second, up to the video's end. The videos each service holds are the catalog's items of its
 * media class (stubs/server/data/catalog.json), by media id, with their durations; an id it does
 * not hold gets the page's error. Any other URL is left to Robolectric's web view.
 */
package com.symerex.stub.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ShadowEmbedPlayerWebView extends ShadowWebView {

    private static final Pattern CALL = Pattern.compile("(?:javascript:)?\\s*([\\w.]+)\\((.*)\\);?\\s*");

    @RealObject
    private WebView mWebView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Page mPage;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            Matcher call = CALL.matcher(url);
            if (mPage != null && call.matches()) {
                mPage.call(call.group(1), call.group(2));
            }
            return;
        }
        if (mPage != null) {
            mPage.unload();
            mPage = null;
        }
        Uri uri = Uri.parse(url);
        if (String.valueOf(uri.getPath()).endsWith("/vevo-player.html")) {
            mPage = new VevoPage(url);
        } else if ("www.dailymotion.com".equals(uri.getHost()) && uri.getPath().startsWith("/embed/video/")) {
            String start = uri.getQueryParameter("start");
            mPage = new DailymotionPage(uri.getLastPathSegment(), start == null ? 0 : Double.parseDouble(start));
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        Matcher call = CALL.matcher(script);
        if (mPage != null && call.matches()) {
            mPage.call(call.group(1), call.group(2));
        }
    }

    /** The page's own play/pause control: a tap on the page pauses a playing video and plays a paused one. */
    @Implementation
    @Override
    protected void performClick() {
        super.performClick();
        if (mPage != null) {
            if (mPage.mPlaying) {
                mPage.pause();
            } else {
                mPage.play();
            }
        }
    }

    /** A video of the catalog that the service of the media class holds: its duration in seconds, or -1. */
    private static long duration(String mediaClass, String mediaId) {
        try {
            JsonObject catalog = new JsonParser().parse(new String(Files.readAllBytes(
                    new File("stubs/server/data/catalog.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : catalog.getAsJsonArray("vod")) {
                JsonObject vod = e.getAsJsonObject();
                if (mediaClass.equals(vod.get("media_class").getAsString()) && vod.get("media_id").getAsString().equals(mediaId)) {
                    return vod.get("duration").getAsLong();
                }
            }
            return -1;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The arguments of a script call: quoted strings unquoted, numbers as written. */
    private static String[] arguments(String list) {
        if (list.trim().isEmpty()) {
            return new String[0];
        }
        String[] args = list.split(",");
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i].trim().replaceAll("^['\"]|['\"]$", "");
        }
        return args;
    }

    /** One loaded player page: a video that plays, pauses, seeks and ends by the clock. */
    private abstract class Page implements Runnable {
        long mDuration = -1;
        double mPosition;
        boolean mPlaying;
        boolean mStarted;

        abstract void call(String function, String arguments);

        abstract void started();

        abstract void playing();

        abstract void paused();

        abstract void time();

        abstract void ended();

        void play() {
            if (mDuration < 0 || mPlaying || mPosition >= mDuration) {
                return;
            }
            if (!mStarted) {
                mStarted = true;
                started();
            }
            mPlaying = true;
            playing();
            mHandler.postDelayed(this, 1000);
        }

        void pause() {
            if (mPlaying) {
                mPlaying = false;
                mHandler.removeCallbacks(this);
                paused();
            }
        }

        void seek(double position) {
            mPosition = Math.max(0, Math.min(position, mDuration));
            time();
        }

        void unload() {
            mPlaying = false;
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            mPosition = Math.min(mDuration, mPosition + 1);
            time();
            if (mPosition >= mDuration) {
                mPlaying = false;
                ended();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    }

    /** Vevo's player page: the app calls its script functions, it calls the app's NativeInterface. */
    private class VevoPage extends Page {

        VevoPage(final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only onPageFinished is sent, with no onPageStarted before it; a real WebView
                    // calls onPageStarted first for each page it loads.
                    if (mPage == VevoPage.this && getWebViewClient() != null) {
                        getWebViewClient().onPageFinished(mWebView, url);
                    }
                }
            });
        }

        @Override
        void call(String function, String arguments) {
            String[] args = arguments(arguments);
            switch (function) {
                case "loadVideo":
                    mDuration = duration("vevo", args[2]);
                    if (mDuration < 0) {
                        callNative("onError", "error?code=404&message=" + Uri.encode("No video " + args[2]), "404");
                    } else {
                        play();
                    }
                    break;
                case "pause":
                    pause();
                    break;
                case "resume":
                    play();
                    break;
                case "seekTo":
                    seek(Double.parseDouble(args[0]));
                    break;
                case "stop":
                    unload();
                    callNative("onStopped");
                    break;
                default:
                    break;
            }
        }

        @Override
        void started() {
            callNative("onStarted");
            callNative("onMediaDuration", (int) mDuration * 1000);
        }

        @Override
        void playing() {
            callNative("onPlaying");
        }

        @Override
        void paused() {
            callNative("onPaused");
        }

        @Override
        void time() {
            callNative("onMediaTimeChanged", (int) mPosition);
        }

        @Override
        void ended() {
            callNative("onEndOfMedia");
        }

        /** Calls a method of the page's NativeInterface, as the page's script does. */
        private void callNative(String name, Object... args) {
            Object bridge = getJavascriptInterface("NativeInterface");
            if (bridge == null) {
                return;
            }
            // The bridge method runs synchronously on the calling thread, which here is the main
            // looper's; a real WebView calls JavascriptInterface methods on a background thread of
            // its own.
            for (Method method : bridge.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)
                        && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        method.invoke(bridge, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }

    /** Dailymotion's embed player (api=location): it tells its events by loading dmevent URLs. */
    private class DailymotionPage extends Page {

        DailymotionPage(final String videoId, double start) {
            mDuration = duration("dailymotion", videoId);
            mPosition = Math.max(0, start);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPage != DailymotionPage.this) {
                        return;
                    }
                    if (mDuration < 0) {
                        event("error&code=404&title=" + Uri.encode("Video not found") + "&message="
                                + Uri.encode("No video " + videoId));
                    } else {
                        event("apiready");
                    }
                }
            });
        }

        @Override
        void call(String function, String arguments) {
            String[] args = arguments(arguments);
            if (!"player.api".equals(function) || args.length == 0) {
                return;
            }
            switch (args[0]) {
                case "play":
                    play();
                    break;
                case "pause":
                    pause();
                    break;
                case "seek":
                    seek(Double.parseDouble(args[1]));
                    break;
                default:
                    break;
            }
        }

        @Override
        void started() {
            event("started");
            event("durationchange&duration=" + mDuration);
        }

        @Override
        void playing() {
            event("playing");
        }

        @Override
        void paused() {
            event("pause");
        }

        @Override
        void time() {
            event("timeupdate&time=" + mPosition);
        }

        @Override
        void ended() {
            event("end");
        }

        private void event(String event) {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                // Only the String form of shouldOverrideUrlLoading is called, and the URL is not
                // loaded whatever it returns; a real WebView on API 24 and later calls the
                // WebResourceRequest form, whose default passes the URL on to this one.
                client.shouldOverrideUrlLoading(mWebView, "dmevent://player?event=" + event);
            }
        }
    }
}
