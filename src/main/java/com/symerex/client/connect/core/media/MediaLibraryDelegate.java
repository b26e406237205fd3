package com.symerex.client.connect.core.media;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.media.MediaDelegate;
import com.symerex.client.rest.MobiRestConnector;

import rx.Observable;

/**
 * Delegate interface for media library which will take care of access the rest connector, etc.
 *
 */
public class MediaLibraryDelegate implements MediaDelegate {
    private final Context mContext;

    public MediaLibraryDelegate(Context context) {
        // Keeps the application context so the delegate does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Get the rest connector instance to be used
     */
    @Override
    public MobiRestConnector getRestConnector() {
        return AppManager.getSecureRestConnector();
    }

    /**
     * Get device auth token
     */
    @Override
    public String getAuthToken() {
        // A new Authentication is built for each call, so every token read goes through it rather
        // than a cached copy.
        return new Authentication(mContext).getAuthToken();
    }

    @Override
    public String getAuthTokenBearer() {
        return new Authentication(mContext).getAuthTokenBearer();
    }

    /**
     * Get an observable for auth token updates
     */
    @Override
    public Observable<String> getAuthTokenUpdateObservable() {
        return new Authentication(mContext).getAuthTokenUpdateObservable();
    }
}
