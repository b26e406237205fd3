/*
 * Declares the Retrofit calls for the LocalNow/WeatherScan app-extension server, each returning an
 * RxJava Observable or Single. No method has a fixed relative path. Callers pass a full URL
 * through @Url, built from a host, LOCALNOW_PATH, one of the suffix constants below and trailing
 * id segments. The apiKey and any other inputs go out as query parameters.
 */
package com.symerex.client.connect.core.media.localnow;

import com.symerex.client.connect.core.media.localnow.data.AppExtAllExpResponse;
import com.symerex.client.connect.core.media.localnow.data.AppExtLocateResponse;
import com.symerex.client.connect.core.media.localnow.data.AppExtSessionStateResponse;
import com.symerex.client.connect.core.media.localnow.data.AppExtStartSession;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;
import rx.Single;

public interface LocalNowAPI {

    /**
     * LocalNowDataModel puts this prefix between the host and each suffix constant below. Every
     * suffix ends in a slash so an app id can follow it directly.
     */
    public static final String LOCALNOW_PATH = "/api/v1/";

    /*
    * /appExtAllExperiences/
    * required parameters are included in @URL
    * apiKey is passed as a query parameter
    */
    public static final String ALL_EXPERIENCES = "appExtAllExperiences/";

    @GET
    public Observable<AppExtAllExpResponse> getAllExperiences(
            @Url String path,
            @Query("apiKey") String apiKey);

    /*
    * /appExtLocate/
    * required parameters are included in @URL
    * apiKey, latitude, longitude and zipcode are passed as query parameters
    */
    public static String LOCATE_EXPERIENCE = "appExtLocate/";
    /**
     * Retrofit still sends empty strings as parameters with no value, so an unset zipcode or
     * coordinate still appears in the query.
     */
    @GET
    public Observable<AppExtLocateResponse> getLocateExperience(
            @Url String path,
            @Query("apiKey") String apiKey,
            @Query("latitude") String latitude,
            @Query("longitude") String longitude,
            @Query("zipcode") String zipcode);

    /**
     * Start Session with server, to get the experienceurl.
     */
    public static String START_SESSION = "appExtStartSession/";
    /**
     * The network and experience id come in as path segments inside hostUrl. The other request
     * fields travel as query parameters.
     */
    @GET
    public Single<AppExtStartSession> startSession(@Url String hostUrl,
                                              @Query("apiKey") String apiKey,
                                              @Query("sessionId") String sessionID,
                                              @Query("deviceType") String deviceType,
                                              @Query("platform") String platform,
                                              @Query("model") String model);

    /**
     * Send Heartbeat to Server.
     */
    public static String SESSION_HEARTBEAT = "appExtSessionState/";
    /**
     * This is sent as a POST with no body; the session id and active flag are already path
     * segments in hostUrl, and only apiKey is added as a query.
     */
    @POST
    public Single<AppExtSessionStateResponse> sessionHeartbeat(@Url String hostUrl,
                                                     @Query("apiKey") String apiKey);
}
