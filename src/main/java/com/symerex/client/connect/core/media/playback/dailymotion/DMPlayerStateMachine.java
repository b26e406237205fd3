/*
 * Binds a WebView to a Dailymotion embed player and turns the player's callbacks into
 * state-machine notifications. initializeWebView must run before the embed page loads, because it
 * installs the client that intercepts dmevent URLs. Each intercepted URL carries an event query
 * parameter. An apiready event triggers the play command, and every other event goes through
 * handleDMEvent to the matching inherited callback, with time and duration read from further query
 * parameters. URLs with any other scheme get the default WebViewClient handling.
 */
package com.symerex.client.connect.core.media.playback.dailymotion;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symerex.client.connect.core.media.playback.dailymotion.legacy.BaseStateMachine;
import com.symerex.client.media.IMediaCallback;

public class DMPlayerStateMachine extends BaseStateMachine
{

    public static final String TAG = DMPlayerStateMachine.class.getSimpleName();

    DMPlayerStateMachine(Context context,
                         IMediaCallback mediaCallback,
                         WebView webView)
    {
        super(context, mediaCallback, webView);
    }

    /**
     * Loads javascript:player.api("method") into the inherited WebView to call the embed player's
     * API.
     */
    private void invokeJavaScriptPlayerMethod(String method)
    {
        mWebView.loadUrl("javascript:player.api(\""+method+"\")");
    }

    /**
     * The event name is lowercased before matching, and every constant is lowercase, so
     * "TimeUpdate" still matches timeupdate. Events without a case, such as video_end, are
     * ignored.
     */
    private void handleDMEvent(String dmEvent,Uri uri)
    {
        switch (dmEvent.toLowerCase())
        {
            case DMConstants.DM_EVENT_PLAYING:
                onPlaying();
                break;
            case DMConstants.DM_EVENT_STARTED:
                onStarted();
                break;
            case DMConstants.DM_EVENT_STOPPED:
                onStopped();
                break;
            case DMConstants.DM_EVENT_WAITING:
                onBuffering();
                break;
            case DMConstants.DM_EVENT_TIME_UPDATE:
            // Ad and content time updates share one path and both report through
            // onMediaTimeChanged.
            case DMConstants.DM_EVENT_AD_TIME_UPDATE:
                // The time is parsed as a float and truncated by the int cast, so time=12.8
                // reports 12. If the time parameter is absent, parseFloat receives null and
                // throws.
                float time = Float.parseFloat(uri.getQueryParameter(DMConstants.DM_TIME));
                onMediaTimeChanged((int) time);
                break;
            case DMConstants.DM_EVENT_DURATION_CHANGE:
                // The duration is truncated the same way, so duration=215.6 reports 215.
                float duration = Float.parseFloat(uri.getQueryParameter(DMConstants.DM_DURATION));
                onMediaDuration((int) duration);
                break;
            case DMConstants.DM_EVENT_PAUSE:
            // Ad pauses and content pauses both report onPaused.
            case DMConstants.DM_EVENT_AD_PAUSE:
                onPaused();
                break;
            case DMConstants.DM_EVENT_AD_PLAY:
                onAdPlaying();
                break;
            case DMConstants.DM_EVENT_END:
                onEndOfMedia();
                break;
            case DMConstants.DM_EVENT_AD_START:
                // Ad start always passes 0 as its argument.
                onADStart(0);
                break;
            case DMConstants.DM_EVENT_AD_END:
                onADFinish();
                break;
            case DMConstants.DM_EVENT_ERROR:
                // The whole event URL is passed as the error context, so its code and message
                // query parameters can be parsed later.
                onError(uri.toString(), null);
                break;
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void initializeWebView()
    {
        // Set at once, on the calling (main) thread, so that the settings and clients are in place
        // before play() loads the embed page.
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is needed both for the embed player and for the javascript: URLs that send
        // commands to it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Appends DM_EXTRA_UA to the WebView's existing user agent rather than replacing it.
        webSettings
                .setUserAgentString(webSettings.getUserAgentString()
                        + DMConstants.DM_EXTRA_UA);

        // setMediaPlaybackRequiresUserGesture exists only from API 17 on. Turning it off lets the
        // play command sent on apiready start video without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }


        WebChromeClient client = new WebChromeClient() {
        };

        mWebView.setWebChromeClient(client);
        mWebView.setWebViewClient(new WebViewClient()
        {

            // Player events arrive as dmevent:// URLs and are consumed here
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                    String url)
            {
                Uri uri = Uri.parse(url);
                boolean handled = true;
                // Only dmevent URLs are consumed here; returning true keeps the WebView from
                // navigating to them.
                if (uri.getScheme().equals(DMConstants.DM_EVENT))
                {
                    String dmEvent = uri
                            .getQueryParameter("event");
                    // apiready is handled before handleDMEvent and starts playback as soon as the
                    // player API is ready. This comparison is case-sensitive, unlike the
                    // lowercased switch.
                    if (dmEvent
                            .equals(DMConstants.DM_EVENT_API_READY))
                    {
                        invokeJavaScriptPlayerMethod(DMConstants.DM_PLAY);
                    }
                    else
                    {
                        handleDMEvent(dmEvent, uri);
                    }
                }
                else
                {
                    // Other URLs get the default WebViewClient decision.
                    handled = super.shouldOverrideUrlLoading(view,
                            url);
                }
                return handled;
            }
        });

    }

}
