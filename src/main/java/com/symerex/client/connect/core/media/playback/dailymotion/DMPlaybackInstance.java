/*
 * Drives a Dailymotion embed player that runs inside a WebView by turning playback commands into
 * JavaScript URLs loaded into that view. Each public command is posted to the inherited handler.
 * When it runs, it does nothing if the WebView reference is null, and otherwise sends a player.api
 * call through one of the two private helpers. Stopping is the exception: it notifies the state
 * machine and then loads an empty URL into the view.
 */
package com.symerex.client.connect.core.media.playback.dailymotion;

import android.content.Context;
import android.webkit.WebView;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.playback.dailymotion.legacy.ExternalPlaybackInstance;
import com.symerex.client.media.log.MediaLog;

/**
 * DailyMotion Playback Instance
 */
public class DMPlaybackInstance extends ExternalPlaybackInstance
{

    public static final String TAG = DMPlaybackInstance.class.getSimpleName();

    /**
     * Loads a URL such as javascript:player.api("pause"), so the page's player object receives the
     * named command.
     */
    private void invokeJavaScriptPlayerMethod(String method)
    {
        mWebView.loadUrl("javascript:player.api(\""+method+"\")");
    }

    /**
     * The parameter is appended without quotes, so it must already be a JavaScript literal; seek
     * passes a number, giving player.api("seek",42).
     */
    private void invokeJavaScriptPlayerMethod(String method, String param)
    {
        mWebView.loadUrl("javascript:player.api(\""+method+"\","+ param+")");
    }

    DMPlaybackInstance(
            Context context,
            WebView dailyMotionWebView,
            DMPlayerStateMachine stateMachine,
            MediaLog mediaLog)
    {
       super(context,dailyMotionWebView,stateMachine,mediaLog);
    }

    @Override
    public void pause()
    {
        mHandler.post ( new Runnable()
        {
            @Override
            public void run()
            {
                if ( mWebView != null ) {
                    // The pause event constant doubles as the command name, since both are
                    // "pause".
                    invokeJavaScriptPlayerMethod(DMConstants.DM_EVENT_PAUSE);
                }
            }
        });
    }

    @Override
    public void resume()
    {
        mHandler.post ( new Runnable()
        {
            @Override
            public void run()
            {
                if ( mWebView != null ) {
                    // Resume is sent as the play command.
                    invokeJavaScriptPlayerMethod(DMConstants.DM_PLAY);
                }
            }
        });
    }

    @Override
    public void seek(final long time)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mWebView != null)
                {
                    MobiLog.getLog().d(TAG,"Seeking to - " + time);
                    // String.valueOf writes the long as a bare integer literal, so 90 becomes
                    // player.api("seek",90).
                    invokeJavaScriptPlayerMethod("seek", String.valueOf(time));
                }
            }
        });
    }

    @Override
    public void stop()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mWebView != null)
                {
                    // The state machine is notified first, so the stop is reported before the
                    // empty URL load clears the page.
                    mStateMachine.onStopped();
                    mWebView.loadUrl("");
                }
            }
        });
    }

}
