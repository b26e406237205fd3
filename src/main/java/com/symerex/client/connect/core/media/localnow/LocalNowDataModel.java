/*
 * Builds the URL for each of the four server calls and hands it to LocalNowAPI with the stored
 * key. Host, app id and API key are copied once, at construction, from the shared host data.
 * Callers pass request holder objects whose request fields supply path segments and query values.
 * If no host data was loaded, the three fields stay empty, so every path starts at "/api/v1/".
 */
package com.symerex.client.connect.core.media.localnow;

import com.symerex.client.connect.core.BaseLocalNow;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.localnow.data.AppExtAllExpResponse;
import com.symerex.client.connect.core.media.localnow.data.AppExtLocateResponse;
import com.symerex.client.connect.core.media.localnow.data.AppExtSessionStateResponse;
import com.symerex.client.connect.core.media.localnow.data.AppExtStartSession;
import com.symerex.client.connect.core.util.LocalNowUtil;

import rx.Observable;
import rx.Single;

public class LocalNowDataModel {

    public static final String TAG = LocalNowDataModel.class.getSimpleName();
    public static final String DEFAULT_EXPERIENCE_ID = "Default";
    public static final String LOCALNOW_NETWORK = "OTT";
    public static final String WEATHERSCAN_NETWORK = "WxScan";

    /**
     * The empty-string defaults below are what the paths use when host data was not available at
     * construction.
     */
    private LocalNowAPI mLocalNowAPI;
    private String mAppId = "";
    private String mApiKey = "";
    private String mHost = "";

    public LocalNowDataModel(LocalNowAPI service) {
        mLocalNowAPI = service;

        // The values are read only here, so later changes to the host data are not seen by an
        // existing instance.
        BaseLocalNow base = LocalNowUtil.getInstance().getHostDataModel();
        if(base != null){
            mHost = base.host;
            mAppId = base.app_id;
            mApiKey = base.api_key;
        }else{
            MobiLog.getLog().e(TAG, "LocalNow/WeatherScan data model is not loaded!");
        }
    }

    public Observable<AppExtAllExpResponse> getExtAllExp() {
        // Example: app id "A" gives "<host>/api/v1/appExtAllExperiences/A".
        String path =  mHost + LocalNowAPI.LOCALNOW_PATH + LocalNowAPI.ALL_EXPERIENCES + mAppId;
        return mLocalNowAPI.getAllExperiences(path, mApiKey);
    }

    /**
     * Only locateRequest.request is read; its latitude, longitude and zipcode are passed through
     * unchanged.
     */
    public Observable<AppExtLocateResponse> getExtLocate(AppExtLocateResponse locateRequest) {
        String path =  mHost + LocalNowAPI.LOCALNOW_PATH + LocalNowAPI.LOCATE_EXPERIENCE + mAppId;
        return mLocalNowAPI.getLocateExperience(path,
                mApiKey,
                locateRequest.request.latitude,
                locateRequest.request.longitude,
                locateRequest.request.zipcode);
    }

    /**
     * Example: app id "A", network "OTT" and experience "Default" give
     * "<host>/api/v1/appExtStartSession/A/OTT/Default".
     */
    public Single<AppExtStartSession> startSession(AppExtStartSession startSessionRequest) {

        // Append network and experience id to app_id in the path
        String path =  mHost + LocalNowAPI.LOCALNOW_PATH + LocalNowAPI.START_SESSION + mAppId + "/" +
                startSessionRequest.request.network + "/" +
                startSessionRequest.request.experienceId;

        return mLocalNowAPI.startSession(path,
                mApiKey,
                startSessionRequest.request.sessionId,
                startSessionRequest.request.deviceType,
                startSessionRequest.request.platform,
                startSessionRequest.request.model);
    }

    public Single<AppExtSessionStateResponse> heartBeat(AppExtSessionStateResponse stateResponse) {
        // path: <app_id>/<sessionId>/<active>
        String path =  mHost + LocalNowAPI.LOCALNOW_PATH + LocalNowAPI.SESSION_HEARTBEAT + mAppId + "/" +
                stateResponse.request.sessionId + "/" + stateResponse.request.active;

        return mLocalNowAPI.sessionHeartbeat(path, mApiKey);
    }
}
