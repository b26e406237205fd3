/*
 * Stand-in for the support library's mediarouter-v7, which no registry serves here. No network is
 * searched: the router holds the device's own (default) route and the receiver routes put into it
 * with addRoute (a Cast receiver placed on the network), and tells the callbacks whose selector a
 * route matches of routes that come, go and are selected; a discovery request finds the routes held.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The media routes of this process: one router for the whole app.
 */
public final class MediaRouter {

    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

    private static MediaRouter sRouter;

    private final RouteInfo mDefaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", null,
            Collections.<String>emptyList());
    private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
    private final List<CallbackRecord> mCallbacks = new ArrayList<CallbackRecord>();
    private RouteInfo mSelectedRoute = mDefaultRoute;
    private MediaSessionCompat mMediaSession;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MediaRouter() {
    }

    /**
     * The library throws IllegalStateException when this, addCallback, removeCallback or
     * selectRoute is called off the main thread; this stub checks no thread.
     */
    public static MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        return router();
    }

    private static synchronized MediaRouter router() {
        if (sRouter == null) {
            sRouter = new MediaRouter();
        }
        return sRouter;
    }

    /**
     * The route of the device itself, there from the start.
     */
    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    /**
     * The media session whose playback the routes stand for; null clears it.
     */
    public static void setMediaSessionCompat(MediaSessionCompat mediaSession) {
        // Static here; in the library, setMediaSessionCompat is called on a router instance.
        router().mMediaSession = mediaSession;
    }

    /**
     * Adds a callback for the routes that match the selector. With CALLBACK_FLAG_REQUEST_DISCOVERY
     * a search starts, which finds the matching routes on the network afterwards (on the main
     * looper), and the callback, while still added, hears of each.
     */
    public void addCallback(MediaRouteSelector selector, final Callback callback, int flags) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        // The library merges the new selector into the record of a callback already added; this
        // stub drops that record and keeps only the new selector.
        removeCallback(callback);
        final CallbackRecord record = new CallbackRecord(selector, callback);
        mCallbacks.add(record);
        if ((flags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (RouteInfo route : new ArrayList<RouteInfo>(mRoutes)) {
                        if (mCallbacks.contains(record) && record.mSelector.matchesRoute(route)) {
                            callback.onRouteAdded(MediaRouter.this, route);
                        }
                    }
                }
            });
        }
    }

    public void removeCallback(Callback callback) {
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            if (mCallbacks.get(i).mCallback == callback) {
                mCallbacks.remove(i);
            }
        }
    }

    public void selectRoute(RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        RouteInfo old = mSelectedRoute;
        if (route == old) {
            return;
        }
        mSelectedRoute = route;
        for (CallbackRecord record : new ArrayList<CallbackRecord>(mCallbacks)) {
            if (record.mSelector.matchesRoute(old)) {
                record.mCallback.onRouteUnselected(this, old);
            }
            if (record.mSelector.matchesRoute(route)) {
                record.mCallback.onRouteSelected(this, route);
            }
        }
    }

    /**
     * A receiver appears: the router holds its route and tells the callbacks that it matches.
     */
    public void addRoute(RouteInfo route) {
        if (mRoutes.contains(route)) {
            return;
        }
        mRoutes.add(route);
        for (CallbackRecord record : new ArrayList<CallbackRecord>(mCallbacks)) {
            if (record.mSelector.matchesRoute(route)) {
                record.mCallback.onRouteAdded(this, route);
            }
        }
    }

    /**
     * A receiver goes away; a selected route gives way to the default route.
     */
    public void removeRoute(RouteInfo route) {
        if (!mRoutes.remove(route)) {
            return;
        }
        if (mSelectedRoute == route) {
            selectRoute(mDefaultRoute);
        }
        for (CallbackRecord record : new ArrayList<CallbackRecord>(mCallbacks)) {
            if (record.mSelector.matchesRoute(route)) {
                record.mCallback.onRouteRemoved(this, route);
            }
        }
    }

    private static final class CallbackRecord {
        final MediaRouteSelector mSelector;
        final Callback mCallback;

        CallbackRecord(MediaRouteSelector selector, Callback callback) {
            mSelector = selector;
            mCallback = callback;
        }
    }

    /**
     * Hears of the routes that come, go and are selected.
     */
    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    /**
     * A route: its unique id, the name that people see, its extras (a Cast route carries its
     * CastDevice there) and the control categories that it offers.
     */
    public static class RouteInfo {
        public final String mUniqueId;
        public final String mName;
        public final Bundle mExtras;
        final List<String> mControlCategories;

        public RouteInfo(String uniqueId, String name, Bundle extras, Collection<String> controlCategories) {
            mUniqueId = uniqueId;
            mName = name;
            mExtras = extras;
            mControlCategories = new ArrayList<String>(controlCategories);
        }

        @Override
        public String toString() {
            return "MediaRouter.RouteInfo{ uniqueId=" + mUniqueId + ", name=" + mName
                    + ", controlCategories=" + mControlCategories + " }";
        }
    }
}
