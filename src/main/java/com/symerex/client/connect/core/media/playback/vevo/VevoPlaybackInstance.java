/*
 * Drives a web video player that is already loaded, by running script calls in its WebView;
 * construction and state handling are left to ExternalPlaybackInstance. Each control method posts
 * its work to mHandler, so calls queue up in order. The null check runs when the posted work
 * executes, so a control issued while mWebView is null does nothing.
 */
package com.symerex.client.connect.core.media.playback.vevo;

import android.content.Context;
import android.webkit.WebView;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.playback.dailymotion.legacy.ExternalPlaybackInstance;
import com.symerex.client.media.log.MediaLog;

/**
 * Implementation of {@link PlaybackInstance} interface.
 */
class VevoPlaybackInstance extends ExternalPlaybackInstance {
    public static final String TAG = VevoPlaybackInstance.class.getSimpleName();

    /**
     * Prefixes the call with "javascript:" and passes a null callback, so any result of the script
     * is discarded; does nothing when mWebView is null.
     */
    private void invokeJavaScriptPlayerMethod(String method) {
        if (mWebView != null) {
            mWebView.evaluateJavascript("javascript:" + method, null);
        }
    }

    VevoPlaybackInstance(final Context context, final WebView webView, final VevoPlayerStateMachine stateMachine,
            final MediaLog mediaLog) {
        super(context, webView, stateMachine, mediaLog);
    }

    @Override
    public void pause() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    invokeJavaScriptPlayerMethod("pause()");
                }
            }
        });
    }

    @Override
    public void resume() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    invokeJavaScriptPlayerMethod("resume()");
                }
            }
        });
    }

    @Override
    public void seek(final long time) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    MobiLog.getLog().d(TAG, "Seeking to - " + time);
                    // The value is pasted into the script as a number literal, so seek(30) runs
                    // seekTo(30); the unit is whatever the page's seekTo takes.
                    invokeJavaScriptPlayerMethod("seekTo(" + time + ")");
                }
            }
        });
    }

    @Override
    public void stop() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // The state machine's onStopped runs before the page is asked to stop, so it
                    // is notified even if the page reports no stop back through the bridge.
                    mStateMachine.onStopped();
                    invokeJavaScriptPlayerMethod("stop()");
                }
            }
        });
    }
}
