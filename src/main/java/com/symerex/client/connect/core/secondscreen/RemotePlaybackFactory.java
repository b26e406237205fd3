package com.symerex.client.connect.core.secondscreen;

import android.content.Context;
import android.support.v7.media.MediaRouter;

import com.symerex.client.connect.core.secondscreen.generic.IRemotePlayback;

/**
 * Reading how to add a new type of remote playback.
 *
 * 1. create IRemotePlayback implementation of object
 * 2. add new playback interface type to playback abstract/interface
 * 3. Add logic to RemotePlaybackFactory for new type to use
 * 4. In your RouteController Factory add a route for your new routeType.
 */
public class RemotePlaybackFactory
{
    /**
     * Holds no state; all lookup goes through the static method.
     */
    public RemotePlaybackFactory()
    {

    }

    /**
     * Retrieves the appropriate remote playback implementation based on what you are
     * connecting to, or null if the route type is not supported.
     */
    public static IRemotePlayback getRemotePlaybackInterface(MediaRouter.RouteInfo info, Context context)
    {
        IRemotePlayback remotePlayback;

        // Only Chromecast routes are recognised, so every other route type yields null and callers
        // must check for it before use.
        if (ChromecastPlayback.isThisTypeOfRoute(info))
        {
            remotePlayback = new ChromecastPlayback(context, info);
        }
        else
        {
            remotePlayback = null;
        }

        return  remotePlayback;
    }
}
