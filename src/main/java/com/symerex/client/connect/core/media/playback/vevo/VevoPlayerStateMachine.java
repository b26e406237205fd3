/*
 * Connects a Vevo web player page to the native playback state machine in both directions.
 * initializeWebView configures the WebView and registers JSInterface under the name
 * NativeInterface. When the page finishes loading, it calls the page's loadVideo with the partner
 * key, site section and media ID. The page then reports events through the bridge: most handlers
 * log, update mCurrentState and forward to the same-named BaseStateMachine method. The first
 * duration after a start also triggers a one-time seek to the requested start position.
 * initializeWebView must run before the page loads, so that the bridge exists for the page's first
 * calls.
 */
package com.symerex.client.connect.core.media.playback.vevo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.playback.dailymotion.legacy.BaseStateMachine;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.media.IMediaCallback;
import com.symerex.client.media.constants.MediaPlayerState;

/**
 * Vevo player state machine class.
 */
public class VevoPlayerStateMachine extends BaseStateMachine {
    public static final String TAG = VevoPlayerStateMachine.class.getSimpleName();
    private class JSInterface {

        /**
         * These functions are invoked from the JavaScript code.
         */
        @JavascriptInterface
        public void onStarted() {
            MobiLog.getLog().d(TAG, "" + "JS-onStarted()");
            // Arms the one-time initial seek that the next onMediaDuration performs.
            mInitialStartReceived = true;
            VevoPlayerStateMachine.this.onStarted();
        }

        @JavascriptInterface
        public void onBuffering() {
            MobiLog.getLog().d(TAG, "" + "JS-onBuffering()");
            VevoPlayerStateMachine.this.onBuffering();
        }

        @JavascriptInterface
        public void onPlaying() {
            MobiLog.getLog().d(TAG, "" + "JS-onPlaying(), mCurrentState:" + mCurrentState);
            // The state is set before forwarding, so anything reached through the base handler
            // already sees the new value.
            mCurrentState = MediaPlayerState.PLAYING_CONTENT;
            VevoPlayerStateMachine.this.onPlaying();
        }

        @JavascriptInterface
        public void onPaused() {
            MobiLog.getLog().d(TAG, "" + "JS-onPaused()");
            mCurrentState = MediaPlayerState.PAUSED;
            VevoPlayerStateMachine.this.onPaused();
        }

        @JavascriptInterface
        public void onStopped() {
            MobiLog.getLog().d(TAG, "" + "JS-onStopped()");
            mCurrentState = MediaPlayerState.STOPPED;
            VevoPlayerStateMachine.this.onStopped();
        }

        @JavascriptInterface
        public void onEndOfMedia() {
            MobiLog.getLog().d(TAG, "" + "JS-onEndOfMedia()");
            VevoPlayerStateMachine.this.onEndOfMedia();
        }

        @JavascriptInterface
        public void onMediaDuration(int duration) {
            // Integer division truncates, so 215900 ms becomes 215 seconds; the seek check below
            // still tests the raw millisecond value.
            int durationSec = duration / 1000; //Convert ms to seconds
            MobiLog.getLog().d(TAG, "" + "JS-onMediaDuration() : duration (seconds) = {}", durationSec);

            if (mInitialStartReceived) {
                // Cleared at once, so later duration reports skip the seek until onStarted arms it
                // again.
                mInitialStartReceived = false;

                //Only seek when a start position is set
                if (mPlayableParams.getSeekPosition() > 0 && duration > 0) {
                    // The WebView is not called from the bridge thread; the seek is posted to
                    // mHandler to run there instead.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView != null) {
                                MobiLog.getLog().d(TAG, "Seeking to - " + mPlayableParams.getSeekPosition());
                                // The stored position is passed unchanged, so a seek position of
                                // 45 runs seekTo(45).
                                invokeJavaScriptPlayerMethod("seekTo(" + mPlayableParams.getSeekPosition() + ")");
                            }
                        }
                    });
                }
            }
            VevoPlayerStateMachine.this.onMediaDuration(durationSec);
        }

        @JavascriptInterface
        public void onMediaTimeChanged(int currentTime) {
            MobiLog.getLog().d(TAG, "" + "JS-onMediaTimeChanged({})", currentTime);
            // Only stored; time updates are not forwarded to the base class.
            mCurrentMediaTime = currentTime;
        }

        @JavascriptInterface
        public void onADStart(int duration) {
            MobiLog.getLog().d(TAG, "" + "JS-onADStart() : duration = {}", duration);
            // Marks the ad phase; content state returns only when the page next calls onPlaying.
            mCurrentState = MediaPlayerState.PLAYING_AD;
            VevoPlayerStateMachine.this.onADStart(duration);
        }

        @JavascriptInterface
        public void onADFinish() {
            MobiLog.getLog().d(TAG, "" + "JS-onADFinish()");
            VevoPlayerStateMachine.this.onADFinish();
        }

        @JavascriptInterface
        public void onError(String description, String errorCode) {
            MobiLog.getLog().d(TAG, "" + "JS-onError() : description = {} : errorCode = {}", description, errorCode);
            mCurrentState = MediaPlayerState.ERROR;
            VevoPlayerStateMachine.this.onError(description, errorCode);
        }
    }

    private final String TABLET_USER_AGENT = "android-tablet";

    private final String jsVideoObjectString = "javascript:";
    private final JSInterface mJSInterface;

    private void invokeJavaScriptPlayerMethod(String method) {
        if (mWebView != null) {
            mWebView.evaluateJavascript("javascript:" + method, null);
        }
    }

    VevoPlayerStateMachine(final Context context, IMediaCallback callback, final WebView webView) {
        super(context, callback, webView);

        mJSInterface = new JSInterface();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void initializeWebView() {
        // Set at once, on the calling (main) thread, so that the settings and the bridge are in
        // place before play() loads the player page.
        ClientConfigManager ccm = ClientConfigManager.getInstance();
        final String vevoPartnerKey = ccm.getString("vevo-partner-key");
        final String vevoSiteSection = ccm.getString("vevo-site-section");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // Allows media to start without a user tap, so the video can begin as soon as loadVideo
        // runs.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true);

        // Replaces the whole user agent string, not appending to it, on devices whose is_tablet
        // resource is true.
        if (mContext.getResources().getBoolean(R.bool.is_tablet)) {
            webSettings.setUserAgentString(TABLET_USER_AGENT);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the player page itself triggers loadVideo, and other finished URLs are
                // ignored; for example, key k, section s and media ID 123 run loadVideo('k', 's',
                // '123');.
                if (url.equals(mMediaLog.getUrl())) {
                    mWebView.evaluateJavascript(jsVideoObjectString + "loadVideo('" + vevoPartnerKey +  "', '" + vevoSiteSection + "', '" + mPlayableParams.getMediaID() + "');", null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation the page attempts, so the WebView stays
                // on the player page.
                return true;
            }
        });

        // Registered here, ahead of play() calling loadUrl, so the object is in place for the
        // page's first bridge calls.
        mWebView.addJavascriptInterface(mJSInterface, "NativeInterface");
    }
}
