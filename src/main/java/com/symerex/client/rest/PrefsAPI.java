/*
 * Declares blocking Retrofit endpoints for one profile's favorites, stream sessions, recents and
 * notification settings. Retrofit turns each method into an HTTP call: it fills the path's
 * {placeholders} from the @Path arguments, sets the Authorization header and query parameters,
 * serializes any @Body, and parses the reply into the return type. The paths are string constants
 * joined by concatenation, so they stay compile-time constants that annotations accept. None of
 * the methods binds {carrierproductversion}. HTTP and network failures surface as the unchecked
 * RetrofitError.
 */
package com.symerex.client.rest;

import com.symerex.client.rest.data.FavoriteList;
import com.symerex.client.rest.data.FavoriteListPostData;
import com.symerex.client.rest.data.MultiRESTStatus;
import com.symerex.client.rest.data.NotificationSettingsResponse;
import com.symerex.client.rest.data.RecentsPostData;
import com.symerex.client.rest.data.RecentsResponse;
import com.symerex.client.rest.data.SaveNotificationSettingsPostData;
import com.symerex.client.rest.data.StreamManagerPostData;
import com.symerex.client.rest.data.StreamManagerResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface PrefsAPI {
    static final String PROFILE_ID_PATH = "/{profile_id}";
    static final String GUIDE_PROVIDER = "/default";
    static final String CARRIER_PROD_VER = "/{carrierproductversion}";

    /**
     * This is a path prefix, not a host name; every route below starts with "/core/v5".
     */
    static final String CORE_HOST = "/core/v5";
    static final String PREFS_HOST = CORE_HOST + "/prefs";

    /**
     * This resolves to
     * "/core/v5/prefs/{carrierproductversion}/default/{profile_id}/favorite_lists", so
     * getFavorites and addFavorites share one URL and differ only by GET or POST.
     */
    static final String FAVORITE_ROOT = PREFS_HOST + CARRIER_PROD_VER + GUIDE_PROVIDER + PROFILE_ID_PATH + "/favorite_lists";
    static final String FAVORITE_LIST_URL = FAVORITE_ROOT + "/favorites.json";
    /**
     * removeFavorites passes favorites_id whole into {favorite_id_list}, so it ends up as one path
     * segment before ".json".
     */
    static final String DELETE_FAVORITE_URL = FAVORITE_ROOT + "/favorites/{favorite_id_list}.json";

    /**
     * Stream sessions sit directly under "/core/v5" rather than under prefs.
     */
    static final String STREAM_MANAGER_HOST = CORE_HOST + "/stream_sessions";
    static final String REMINDER_ROOT = PREFS_HOST + CARRIER_PROD_VER + GUIDE_PROVIDER;
    static final String REMINDER_SUB_URL = REMINDER_ROOT + PROFILE_ID_PATH + "/watchlists";
    static final String GET_REMINDER_PROFILE = REMINDER_SUB_URL + "/reminder_profile.json";
    static final String SET_REMINDER_URL = REMINDER_SUB_URL + "/watchlist.json";
    static final String GET_REMINDER = REMINDER_SUB_URL + "/watchlist.json?ref_type={ref_type}";
    static final String DELETE_REMINDER_URL = REMINDER_SUB_URL + "/watchlist/{item_id_list}.json";
    /**
     * One segment carries two placeholders, so action "start" with format "json" gives
     * "/start.json".
     */
    static final String ACTION = "/{action}.{format}";
    static final String REF_TYPE = "/{ref_type}";

    /**
     * Unlike the prefs routes, this root has no "/default" segment between the version and the
     * profile.
     */
    static final String STREAMMANAGER_ROOT = STREAM_MANAGER_HOST + CARRIER_PROD_VER + PROFILE_ID_PATH;
    /**
     * The full template is
     * "/core/v5/stream_sessions/{carrierproductversion}/{profile_id}/{ref_type}/{action}.{format}",
     * and stream_sessions fills all four of its named placeholders.
     */
    static final String STREAMMANAGER_URL = STREAMMANAGER_ROOT + REF_TYPE + ACTION;

    /**
     * Appending ".1" to the prefix gives "/core/v5.1/prefs", so the recents routes use a different
     * version path from favorites and notifications. They also have no "/default" segment.
     */
    static final String RECENT_HOST = CORE_HOST + ".1/prefs";
    static final String RECENT_ROOT = RECENT_HOST + CARRIER_PROD_VER;
    static final String RECENT_SUB_URL = RECENT_ROOT + PROFILE_ID_PATH;
    /**
     * ADD_RECENT_URL builds the same path, so getRecents and addRecents are told apart only by GET
     * or POST.
     */
    static final String GET_RECENT_URL = RECENT_SUB_URL + "/recents.json";
    static final String GET_RECENT_HISTORY = RECENT_SUB_URL + "/recents/history.json";
    static final String DELETE_RECENT_URL = RECENT_SUB_URL + "/recents/{recent_id}.json";
    /**
     * This matches GET_RECENT_HISTORY exactly, so the DELETE verb alone separates clearing history
     * from reading it.
     */
    static final String DELETE_RECENT_HISTORY = RECENT_SUB_URL + "/recents/history.json";
    static final String ADD_RECENT_URL = RECENT_SUB_URL + "/recents.json";

    static final String NOTIFICATION_ROOT = PREFS_HOST + CARRIER_PROD_VER + GUIDE_PROVIDER;
    /**
     * This resolves to "/core/v5/prefs/{carrierproductversion}/default/{profile_id}".
     */
    static final String NOTIFICATION_SUB_URL = NOTIFICATION_ROOT + PROFILE_ID_PATH;

    
    /**
     * The get, delete and save constants share this one path, so the annotation's verb (GET,
     * DELETE_WITH_BODY or POST) picks the operation.
     */
    static final String GET_NOTIFICATION_SETTING = NOTIFICATION_SUB_URL + "/notification_settings.json";
    static final String DELETE_NOTIFICATION_SETTING = NOTIFICATION_SUB_URL + "/notification_settings.json";
    static final String SAVE_NOTIFICATION_SETTING = NOTIFICATION_SUB_URL + "/notification_settings.json";
    static final String UPDATE_NOTIFICATION_SETTING = NOTIFICATION_SUB_URL + "/{notification_id}.json";

    /*
     * Favorites API
     */
    //get
    @GET(FAVORITE_LIST_URL)
    @Headers("Cache-Control: no-cache")
    FavoriteList getFavorites(@Header("Authorization") String token,
                              @Path(value = "profile_id") String profileID) throws RetrofitError;

    //delete
    @DELETE(DELETE_FAVORITE_URL)
    MultiRESTStatus removeFavorites(@Header("Authorization") String token,
                                    @Path(value = "profile_id") String profileID,
                                    @Path(value = "favorite_id_list") String favorites_id) throws RetrofitError;

    //add
    @POST(FAVORITE_LIST_URL)
    MultiRESTStatus addFavorites(@Header("Authorization") String token,
                                 @Path(value = "profile_id") String profileID,
                                 @Body FavoriteListPostData favoriteListPostData) throws RetrofitError;

    /**
     * The four path arguments fill STREAMMANAGER_URL. current_state goes in as a query parameter,
     * which Retrofit leaves out of the URL when it is null. The body is serialized as the POST
     * payload.
     */
    @POST(STREAMMANAGER_URL)
    StreamManagerResponse stream_sessions(@Path("profile_id") String profileId,
                                          @Path("ref_type") String ref_type,
                                          @Path("action") String action,
                                          @Path("format") String format,
                                          @Query("current_state") String current_state,
                                          @Header("Authorization") String apiToken,
                                          @Body StreamManagerPostData body) throws RetrofitError;
    /*
     * Recents API
     */
    //get
    @GET(GET_RECENT_URL)
    @Headers("Cache-Control: no-cache")
    RecentsResponse getRecents(@Path(value = "profile_id") String profileId,
                                     @Header("Authorization") String token,
                                     @Query("category") String category,
                                     @Query("completed") String completedState,
                                     @Query("ref_type") String refType,
                                     @Query("length") String limit,
                                     @Query("start_time") String startTime) throws RetrofitError;

    //get_history
    @GET(GET_RECENT_HISTORY)
    @Headers("Cache-Control: no-cache")
    RecentsResponse getRecentsHistory(@Path(value = "profile_id") String profileId,
                                             @Header("Authorization") String token,
                                             @Query("recent_id_list") String recentIdList) throws RetrofitError;

    //remove recent
    @DELETE(DELETE_RECENT_URL)
    Response removeRecents(@Path(value = "profile_id") String profileId,
                                 @Header("Authorization") String token,
                                 @Query("recent_id") String recentId) throws RetrofitError;

    //clear recent history list
    @DELETE(DELETE_RECENT_HISTORY)
    Response removeRecentsHistory(@Path(value = "profile_id") String profileId,
                                        @Header("Authorization") String token,
                                        @Query("recent_id_list") String recentIdList) throws RetrofitError;
    //add
    @POST(ADD_RECENT_URL)
    Response addRecents(@Path(value = "profile_id") String profileId,
                              @Header("Authorization") String token,
                              @Body RecentsPostData recentsPostData) throws RetrofitError;


    /*
     * Notification API
     */
    //get notification
    @GET(GET_NOTIFICATION_SETTING)
    NotificationSettingsResponse getNotificationSetting(@Header("Authorization") String token,
                                                                @Path(value = "profile_id") String profileId) throws RetrofitError;

    //delete notification
    @DELETE_WITH_BODY(DELETE_NOTIFICATION_SETTING)
    Response deleteNotificationSetting(@Header("Authorization") String token,
                                             @Path(value = "profile_id") String profileId,
                                             @Body SaveNotificationSettingsPostData notificationSettingsPostData) throws RetrofitError;

    //save notification
    @POST(SAVE_NOTIFICATION_SETTING)
    Response saveNotificationSetting(@Header("Authorization") String token,
                                           @Path(value = "profile_id") String profileId,
                                           @Body SaveNotificationSettingsPostData notificationSettingsPostData) throws RetrofitError;
}
