/*
 * Declares identity-service calls as a Retrofit interface, so a RestAdapter generates the
 * implementation and each method issues one blocking HTTP request, throwing the unchecked
 * RetrofitError on network or HTTP failure. Most methods POST to the same tokens endpoint and
 * differ only in body type and in carrier or client headers, all returning AuthTokenResponse; one
 * reads tokens by GET on a per-profile path, one posts to the adapter's root, and one fetches an
 * authorization code. Path constants are compile-time strings, and no parameter here binds
 * {carrierproductversion}.
 */
package com.symerex.client.rest;

import com.symerex.client.rest.data.AuthTokenFromCodePostData;
import com.symerex.client.rest.data.AuthTokenResponse;
import com.symerex.client.rest.data.AuthorizationCodePostData;
import com.symerex.client.rest.data.AuthorizationCodeResponse;
import com.symerex.client.rest.data.CarrierGatewayPostData;
import com.symerex.client.rest.data.RefreshTokenPostData;
import com.symerex.client.rest.data.ThirdPartyLoginPostData;
import com.symerex.client.rest.data.UsernamePasswordPostData;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * defines the authentication calls
 */
public interface AuthAPI {

    // path structure
    public final static String IDENTITY_HOST              = "/identity/v5";
    public final static String CARRIER_PROD_VER           = "/{carrierproductversion}";
    /**
     * Expands to "/identity/v5/oauth2/{carrierproductversion}/tokens.json"; every token POST
     * except getAuthTokenThroughCarrierGatewayPSA uses it.
     */
    public static final String GET_AUTHENTICATION_URL     = IDENTITY_HOST + "/oauth2" + CARRIER_PROD_VER + "/tokens.json";
    public static final String GET_AUTHORIZATION_CODE_URL = IDENTITY_HOST + "/oauth2" + CARRIER_PROD_VER + "/authorization_code.json";
    /**
     * Adds a {profile_id} segment, bound by getAuthTokenByNetworkChange, before
     * network_change/tokens.json.
     */
    public static final String GET_REFRESH_TOKEN_BY_NETWORK_CHANGE = IDENTITY_HOST + "/oauth2" + CARRIER_PROD_VER + "/{profile_id}/network_change/tokens.json";

    /**
     * Connection:Close asks the server to drop the connection after the response rather than keep
     * it open for reuse.
     */
    @POST(GET_AUTHENTICATION_URL)
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthToken(@Body UsernamePasswordPostData postData)
            throws RetrofitError;
    
    /**
     * Sends exactly the same request as getAuthToken.
     */
    @POST(GET_AUTHENTICATION_URL)
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthTokenByUsername(@Body UsernamePasswordPostData postData)
            throws RetrofitError;
    
    /**
     * Unlike the other token calls this is a GET with no body, identified only by the
     * Authorization header value and the profile id in the path.
     */
    @GET(GET_REFRESH_TOKEN_BY_NETWORK_CHANGE)
    public AuthTokenResponse getAuthTokenByNetworkChange(@Header("Authorization") String authHeader, @Path("profile_id") String profileId)
            throws RetrofitError;
    
    @POST(GET_AUTHENTICATION_URL)
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthTokenByRefreshToken(@Body RefreshTokenPostData postData)
            throws RetrofitError;
    
    @POST(GET_AUTHENTICATION_URL)
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthTokenFromCode(@Body AuthTokenFromCodePostData postData)
            throws RetrofitError;
    
    /**
     * The carrier gateway variants share one body type and differ only in which headers identify
     * the subscriber or client; a null header argument is left out of the request.
     */
    @POST(GET_AUTHENTICATION_URL)
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthTokenThroughCarrierGatewayXWAP(@Body CarrierGatewayPostData postData, @Header("x-wap-profile") String xWapProfile,
            @Header("clientid") String clientID) throws RetrofitError;
    
    @POST(GET_AUTHENTICATION_URL)
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthTokenThroughCarrierGatewayMSISDN(@Body CarrierGatewayPostData postData, @Header("MSISDN") String msisdn) throws RetrofitError;
    
    @POST(GET_AUTHENTICATION_URL)
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthTokenThroughCarrierGatewayPhoneNumber(@Body CarrierGatewayPostData postData, @Header("x-symerex-vuid") String vuid)
            throws RetrofitError;
    
    /**
     * Posts to "/" of whatever endpoint the adapter was built with, so the target is set outside
     * this interface, and passes the uri query parameter alongside four header arguments.
     */
    @POST("/")
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthTokenThroughCarrierGatewayPSA(@Body CarrierGatewayPostData postData, @Header("x-wap-profile") String xWapProfile,
            @Header("clientid") String clientID, @Header("AppAuth") String appauth, @Header("Cookie") String cookie, @Query("uri") String uri) throws RetrofitError;
    
    @POST(GET_AUTHENTICATION_URL )
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthTokenThroughCarrierGatewayMSISDNXL(@Body CarrierGatewayPostData postData, @Header("User-Identity-Forward-MSISDN") String msisdn)
            throws RetrofitError;
    
    @POST(GET_AUTHENTICATION_URL)
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthTokenViaSmfTelecom(@Body CarrierGatewayPostData postData, @Header("x-wap-profile") String xWapProfile,
            @Header("DecryptedClientID") String decryptedClientId) throws RetrofitError;

    @POST(GET_AUTHENTICATION_URL)
    @Headers("Connection:Close")
    public AuthTokenResponse getAuthTokenFromThirdPartyAuth(@Body ThirdPartyLoginPostData postData) throws RetrofitError;
    
    /**
     * The sid value is sent in the x-symerex-sid header. The response type differs from the token
     * calls.
     */
    @POST(GET_AUTHORIZATION_CODE_URL)
    @Headers("Connection:Close")
    public AuthorizationCodeResponse getAuthorizationCode(@Body AuthorizationCodePostData postData, 
    		@Header("x-symerex-sid") String sid) throws RetrofitError;
}
