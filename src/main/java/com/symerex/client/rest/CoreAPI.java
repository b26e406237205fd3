/*
 * Declares core and proxy service calls as a Retrofit interface: configuration and resources,
 * profile and device registration, offers, orders, purchases, blackout checks and prepaid
 * accounts. Each URL is a compile-time string built from a host prefix, a service segment and the
 * {carrierproductversion} placeholder, with the remaining placeholders filled by @Path arguments
 * matched by name. Methods returning a plain type block and throw RetrofitError, those returning
 * Response hand the raw reply to the caller, and those returning Observable run when subscribed.
 * Most calls that take a profile id also carry an Authorization header; config, offer, template
 * and blackout calls take none.
 */
package com.symerex.client.rest;

import com.symerex.client.rest.data.AppCheck;
import com.symerex.client.rest.data.BlackoutResponse;
import com.symerex.client.rest.data.CancelPostData;
import com.symerex.client.rest.data.Device;
import com.symerex.client.rest.data.DeviceAllowedResponse;
import com.symerex.client.rest.data.DeviceListResponse;
import com.symerex.client.rest.data.IpVerificationResponse;
import com.symerex.client.rest.data.OTAUpdateResponse;
import com.symerex.client.rest.data.OrderList;
import com.symerex.client.rest.data.OrderResponse;
import com.symerex.client.rest.data.PrepaidBillingDetailsData;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.PurchasePostData;
import com.symerex.client.rest.data.PurchasedResponse;
import com.symerex.client.rest.data.TemplateResponse;
import com.symerex.client.rest.data.TransactionResponse;
import com.symerex.client.rest.data.UpdateAdvancedPaymentPostData;
import com.symerex.client.rest.data.UpdateAdvancedPaymentResponse;
import com.symerex.client.rest.data.ab.ABConfig;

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

import rx.Observable;

/**
 * defines the core API calls
 */
public interface CoreAPI {

    // content params
    public static final String RESOURCE_PATH                  = "{resource_path}";
    public static final String RESOURCE_PATH_TOKEN            = "resource_path";
    public static final String NETWORK_LOGO_NETWORK_CODE      = "network_code";
    public static final String NETWORK_LOGO_FILENAME          = "logo_filename";
    public static final String DRM_RMSERVER_URL               = "/services/roap/";
    /**
     * Refers to CoreAPI.CARRIER_PROD_VER by qualified name because that constant is declared
     * further down; a simple-name forward reference in a field initializer would not compile. The
     * result is "/core/v5/drm2/{carrierproductversion}/register/".
     */
    public static final String DRM_DEFAULTLM_URL              = "/core/v5/drm2" + CoreAPI.CARRIER_PROD_VER + "/register/";
    public static final String DRM_DEFAULTLM_URL_3_1          = "/core/v5/drm2";
    
    // host and version
    public final static String CORE_HOST                      = "/core/v5";
    /**
     * Only the advance payment and prepaid billing URLs use this prefix; the other service URLs
     * below start with CORE_HOST.
     */
    public final static String PROXY_HOST                     = "/proxy/v5";
    public final static String CARRIER_PROD_VER               = "/{carrierproductversion}";
    
    // services
    public static final String GET_APP_CHECK_URL              = CORE_HOST + "/config" + CARRIER_PROD_VER + "/app_check.json";
    public static final String LOGGING_URL                    = CORE_HOST + "/log" + CARRIER_PROD_VER + "/client_log";
    public static final String GET_FW_UPDATE_URL              = CORE_HOST + "/config" + CARRIER_PROD_VER + "/fw_update.json";
    public static final String GET_CLIENT_CONFIG_URL          = CORE_HOST + "/config" + CARRIER_PROD_VER + "/client_config.json";
    /**
     * Takes two extra path segments, e.g. mediaClass "a" and transport "b" give
     * ".../config/{carrierproductversion}/a/b/url_template.json".
     */
    public static final String GET_TEMPLATE_URL               = CORE_HOST + "/config" + CARRIER_PROD_VER + "/{media_class}/{transport}/url_template.json";
    public static final String GET_AB_CONFIG                  = CORE_HOST + "/config" + CARRIER_PROD_VER + "/ab_config.json";
    public static final String GET_ORDER_URL                  = CORE_HOST + "/orders" + CARRIER_PROD_VER + "/{profile_id}/order.json";
    public static final String GET_ORDER_DETAILS_URL          = CORE_HOST + "/orders" + CARRIER_PROD_VER + "/order.json";
    /**
     * Ends in the bare {resource_path} placeholder with no .json suffix, so the path argument
     * supplies the rest of the URL.
     */
    public static final String GET_STATIC_RESOURCE_URL        = CORE_HOST + "/resource" + CARRIER_PROD_VER + "/" + RESOURCE_PATH;
    public static final String GET_CURRENT_PROFILE_URL        = CORE_HOST + "/session" + CARRIER_PROD_VER + "/current/profile.json";
    public static final String UPDATE_CURRENT_PROFILE_URL     = CORE_HOST + "/accounts" + CARRIER_PROD_VER + "/{profile_id}/profiles.json";
    public static final String CANCEL_URL                     = CORE_HOST + "/purchase" + CARRIER_PROD_VER + "/{guide_provider}/{profile_id}/cancel.json";
    public static final String PURCHASE_URL                   = CORE_HOST + "/purchase" + CARRIER_PROD_VER + "/{guide_provider}/{profile_id}/purchase.json";
    public static final String GET_OFFER_IDS_URL              = CORE_HOST + "/offer" + CARRIER_PROD_VER + "/offers/{offer_type}.json";
    public static final String GET_OFFER_DETAILS_URL          = CORE_HOST + "/offer" + CARRIER_PROD_VER + "/offers.json";
    public static final String GET_PURCHASED_URL              = CORE_HOST + "/purchase" + CARRIER_PROD_VER + "/{profile_id}/purchases.json";
    public final static String DEVICE_REGISTRATION            = CORE_HOST + "/accounts" + CARRIER_PROD_VER + "/{profile_id}/devices.json";
    public final static String DEVICE_REGISTRATION_STATS      = CORE_HOST + "/accounts" + CARRIER_PROD_VER + "/{profile_id}/devices/stat.json";
    public static final String NETWORK_LOGO                   = CORE_HOST + "/resource/client_config" + CARRIER_PROD_VER;
    public static final String VERIFY_CONNECTION_CHANGE       = CORE_HOST + "/session" + CARRIER_PROD_VER + "/{profile_id}/{ip_address}/verify.json";
    public static final String GET_STATIC_DICTIONARY_URL      = CORE_HOST + "/resource" + CARRIER_PROD_VER + "/android/{dictionary_name}";
    public static final String GET_BLACKOUT_INFO_BY_IP        = CORE_HOST + "/blackout" + CARRIER_PROD_VER + "/{ref_type}/{ref_id}/ip.json";
    public static final String GET_BLACKOUT_INFO_BY_ZIPCODE   = CORE_HOST + "/blackout" + CARRIER_PROD_VER + "/{ref_type}/{ref_id}/zipcode.json";
    public static final String UPDATE_ADVANCED_PAYMENTS       = PROXY_HOST + "/accounts" + CARRIER_PROD_VER + "/{guide_provider}/{profile_id}/advance_payment.json";
    public static final String GET_PREPAID_BILLING_DETAILS    = PROXY_HOST + "/accounts" + CARRIER_PROD_VER + "/{profile_id}/prepaid_billing_details.json"; 

    /**
     * Identifies the profile only through the Authorization header; the path is fixed to the
     * session's current profile.
     */
    @GET(CoreAPI.GET_CURRENT_PROFILE_URL)
    @Headers("Content-Type:application/json")
    public Profile getProfile(@Header("Authorization") String authHeader) throws RetrofitError;
    
    /**
     * The profile id goes both into the path and into the profile_id query parameter as two
     * independent arguments; with "p1" for both the request is POST
     * .../accounts/{carrierproductversion}/p1/profiles.json?profile_id=p1.
     */
    @POST(CoreAPI.UPDATE_CURRENT_PROFILE_URL)
    public Profile updateProfile(@Header("Authorization") String authHeader, @Body Profile profile
        , @Path("profile_id") String profileId, @Query("profile_id") String query_profileId) throws RetrofitError;
    
    /**
     * Same URL as registerDevice; the HTTP method alone separates listing (GET), registering
     * (POST) and removing (DELETE) devices.
     */
    @GET(CoreAPI.DEVICE_REGISTRATION)
    public DeviceListResponse getRegisteredDevices(@Header("Authorization") String authHeader, @Path("profile_id") String profileId) throws RetrofitError;
    
    /**
     * Returns the raw Response, so status and body are for the caller to read.
     */
    @POST(CoreAPI.DEVICE_REGISTRATION)
    public Response registerDevice(@Header("Authorization") String authHeader, @Body Device device, @Path("profile_id") String profileId) throws RetrofitError;
    
    /**
     * Overload adding native_device_id as a query parameter; passing null omits it and yields the
     * same request as the two-argument form.
     */
    @GET(CoreAPI.DEVICE_REGISTRATION)
    public DeviceListResponse getRegisteredDevices(@Header("Authorization") String authHeader, @Path("profile_id") String profileId, 
        @Query("native_device_id") String nativeDeviceId) throws RetrofitError;
    
    @POST(CoreAPI.DEVICE_REGISTRATION)
    public Response registerDevice(@Header("Authorization") String authHeader, @Body Device device, @Path("profile_id") String profileId, @Query("native_device_id") String nativeDeviceId) 
                                throws RetrofitError;

    /**
     * DELETE carries no body; the device to remove is named only by the native_device_id query
     * parameter.
     */
    @DELETE(CoreAPI.DEVICE_REGISTRATION)
    public Response deregisterDevice(@Header("Authorization") String authHeader, @Path("profile_id") String profileId, @Query("native_device_id") String nativeDeviceId) throws RetrofitError;

    @GET(CoreAPI.DEVICE_REGISTRATION_STATS)
    public DeviceAllowedResponse getAllowedDevices(@Header("Authorization") String authHeader, @Path("profile_id") String profileId) throws RetrofitError;
    
    /**
     * Sent without an Authorization header, keyed only by app version and trial group.
     */
    @GET(GET_FW_UPDATE_URL)
    public OTAUpdateResponse getOTAUpdate(@Query("app_version") String appVersion, @Query("trial_group_id") String trialGroupId) throws RetrofitError;
    
    /**
     * Runs the request when the Observable is subscribed and reports failures through onError
     * rather than throwing; the raw Response lets the caller parse the config itself.
     */
    @GET(GET_CLIENT_CONFIG_URL)
    public Observable<Response> getClientConfig(@Query("device_type") String deviceType,
        @Query("cell_cap") String cellCap, @Query("app_version") String appVersion, @Query("platform") String platform,
        @Query("firmware") String firmware, @Query("device") String device, @Query("locale") String locale) throws RetrofitError;

    @GET(GET_STATIC_DICTIONARY_URL)
    public Observable<Response> getStaticDictionary(@Path("dictionary_name") String dictionaryName) throws RetrofitError;

    /**
     * Takes the same seven query parameters as getClientConfig but converts the reply into
     * ABConfig.
     */
    @GET(GET_AB_CONFIG)
    public Observable<ABConfig> getABConfig(@Query("device_type") String deviceType,
        @Query("cell_cap") String cellCap, @Query("app_version") String appVersion,
        @Query("platform") String platform, @Query("firmware") String firmware,
        @Query("device") String device, @Query("locale") String locale) throws RetrofitError;

    @GET(GET_APP_CHECK_URL)
    public AppCheck checkForAppUpgrade(@Query("app_version") String appVersion, @Query("locale") String locale) throws RetrofitError;
    
    /**
     * Returns the raw Response; purchaseTypes is sent as one purchase_type query value without
     * splitting.
     */
    @GET(GET_OFFER_IDS_URL)
    public Response getOfferIds (@Path("offer_type") String offerType, @Query("purchase_type") String purchaseTypes) throws RetrofitError;
    
    @GET(GET_OFFER_DETAILS_URL)
    public Response getOfferDetails (@Query("offer_ids") String offerIds) throws RetrofitError;

    /**
     * Order ids go in one order_ids query value; the profile id fills the path.
     */
    @GET(GET_ORDER_URL)
    public OrderList getOrder(@Header("Authorization") String authHeader, @Path("profile_id") String profileId, @Query("order_ids") String orderIds) throws RetrofitError;
    
    /**
     * Unlike getOrder this path has no profile segment and no Authorization header, and it filters
     * by offer_ids rather than order_ids.
     */
    @GET(GET_ORDER_DETAILS_URL)
    public OrderResponse getOrderDetails(@Query("offer_ids") String offerIds) throws RetrofitError;
    
    /**
     * The expired and scheduled flags are plain strings sent as query values; null arguments are
     * left out of the URL.
     */
    @GET(GET_PURCHASED_URL)
    public PurchasedResponse getPurchased(@Header("Authorization") String authHeader, @Path("profile_id") String profileId, @Query("purchase_type") String purchaseTypes, @Query("offer_ids") String offerIds,
                                        @Query("expired_purchases") String expired_purchases, @Query("scheduled_purchases") String scheduled_purchases) 
                                                throws RetrofitError;
    
    /**
     * Path arguments are matched by name, not position: guideProvider, listed last, fills
     * {guide_provider}, which precedes {profile_id} in the URL.
     */
    @POST(PURCHASE_URL)
    public TransactionResponse purchase(@Header("Authorization") String authHeader, @Body PurchasePostData postData, @Path("profile_id") String profileId, @Path("guide_provider") String guideProvider)
            throws RetrofitError;
    
    /**
     * Same shape as purchase but posts a CancelPostData body to cancel.json.
     */
    @POST(CANCEL_URL)
    public TransactionResponse cancel(@Header("Authorization") String authHeader, @Body CancelPostData postData, @Path("profile_id") String profileId, @Path("guide_provider") String guideProvider)
            throws RetrofitError;
    
    /**
     * media_class and transport become path segments and the other five arguments query
     * parameters; use_drm_template is passed as a string.
     */
    @GET(GET_TEMPLATE_URL)
    public TemplateResponse getTemplate (@Path("media_class") String mediaClass, @Path("transport") String transport, @Query("device_type") String deviceType,
                                                 @Query("app_version") String appVersion, @Query("cell_cap") String cellCap, 
                                                 @Query("locale") String locale, @Query("use_drm_template") String drmTemplate) throws RetrofitError;
    
    /**
     * Declares no throws clause, but RetrofitError is unchecked, so failures still surface as that
     * exception; no Authorization header is sent.
     */
    @GET(VERIFY_CONNECTION_CHANGE)
    public IpVerificationResponse getIPVerified(@Path("profile_id") String profileId, @Path("ip_address") String ipAddress);
    
    /**
     * Blackout lookups return Observables; the zipcode variant adds a zipcode query value, while
     * the IP variant sends only the reference and device type.
     */
    @GET(GET_BLACKOUT_INFO_BY_ZIPCODE)
    public Observable<BlackoutResponse> getBlackoutInfoByZipcode(@Path("ref_type") String ref_type, @Path("ref_id") String ref_id, @Query("device_type") String device_type, @Query("zipcode") String zipcode)
        throws RetrofitError;

    @GET(GET_BLACKOUT_INFO_BY_IP)
    public Observable<BlackoutResponse> getBlackoutInfoByIp(@Path("ref_type") String ref_type, @Path("ref_id") String ref_id,@Query("device_type") String device_type)
        throws RetrofitError;

    /**
     * Posts to PROXY_HOST rather than CORE_HOST, with the same path argument pair as purchase.
     */
    @POST(UPDATE_ADVANCED_PAYMENTS)
    public UpdateAdvancedPaymentResponse updateAdvancedPayments(@Header("Authorization") String authHeader, @Body UpdateAdvancedPaymentPostData postData, @Path("profile_id") String profileId, @Path("guide_provider") String guideProvider)
            throws RetrofitError;
    
    /**
     * Also under PROXY_HOST; reads billing details for one profile with no body or query.
     */
    @GET(GET_PREPAID_BILLING_DETAILS)
    public PrepaidBillingDetailsData getPrepaidBillingDetails(@Header("Authorization") String authHeader, @Path("profile_id") String profileId)
        throws RetrofitError;

}
