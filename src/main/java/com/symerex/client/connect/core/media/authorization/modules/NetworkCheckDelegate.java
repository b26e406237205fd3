/*
 * Passes only when a network is available and its type is neither _2G nor UNKNOWN; there is no
 * resolution, so a failure yields type NETWORK.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import android.content.Context;

import com.symerex.client.util.NetworkType;
import com.symerex.client.util.NetworkUtil;

import rx.Observable;

public class NetworkCheckDelegate implements IAuthorizationCheck {
    private Context mContext;

    public NetworkCheckDelegate(Context context) {
        mContext = context;
    }

    @Override
    public int getType() {
        return NETWORK;
    }

    @Override
    public Observable<Boolean> startResolution() {
        return Observable.just(false);
    }

    @Override
    public boolean hasResolution() {
        return false;
    }

    @Override
    public Observable<Boolean> checkValidation() {
        // Both answers are read when checkValidation is called, not at subscription; with no
        // connection, it emits false without querying the network type.
        return !NetworkUtil.isNetworkAvailable(mContext) ?
            Observable.just(false) :
            Observable.just(NetworkUtil.getNetworkInfo(mContext).networkType != NetworkType._2G
                && NetworkUtil.getNetworkInfo(mContext).networkType != NetworkType.UNKNOWN);
    }
}
