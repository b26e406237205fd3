/*
 * Declares a Retrofit 2 client for the identity and core account endpoints: account PIN validation
 * and updates, the current session profile, profile switching, parental control, purchases,
 * related offers, connection verification, profile settings, profile management and partner
 * accounts. Each URL constant joins a host prefix, a service segment, the shared
 * {carrierproductversion} placeholder and a resource path. The methods bind the remaining
 * placeholders with @Path. Calls return RxJava Single, Observable or Completable. Most calls take
 * the Authorization header as an argument, but switchProfiles, getRelatedOffers and getIPVerified
 * send none.
 */
package com.symerex.client.rest;

import com.symerex.client.rest.data.AddProfilePostData;
import com.symerex.client.rest.data.AuthTokenResponse;
import com.symerex.client.rest.data.IpVerificationResponse;
import com.symerex.client.rest.data.ParentalControl;
import com.symerex.client.rest.data.PartnerAccount;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.ProfileListResponse;
import com.symerex.client.rest.data.ProfileSettingsPostData;
import com.symerex.client.rest.data.ProfileSettingsResponse;
import com.symerex.client.rest.data.PurchasedResponse;
import com.symerex.client.rest.data.RelatedOffersResponse;
import com.symerex.client.rest.data.SwitchProfilesPostData;
import com.symerex.client.rest.data.UpdatePinPostData;
import com.symerex.client.rest.data.ValidatePinPostData;
import com.symerex.client.rest.data.ValidatePinResponse;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Completable;
import rx.Observable;
import rx.Single;

public interface CoreAPIv2 {

    /**
     * Prefix of the OAuth2 identity service; only the PIN-validation and profile-switch URLs start
     * with it.
     */
    public static final String IDENTITY_HOST = "/identity/v5/oauth2";

    /**
     * Prefix of every other URL here, which then adds a service segment such as /accounts,
     * /session, /prefs, /purchase or /offer.
     */
    public static final String CORE_HOST = "/core/v5";

    /**
     * Placeholder segment present in every URL constant of this interface, placed between the
     * service segment and the resource path.
     */
    public static final String CARRIER_PROD_VER = "/{carrierproductversion}";

    public static final String VALIDATE_ACCOUNT_PIN_URL = IDENTITY_HOST + CARRIER_PROD_VER
            + "/{profile_id}/account/pin/validate/tokens.json";

    public static final String ADD_UPDATE_ACCOUNT_PIN_URL = CORE_HOST + "/accounts" + CARRIER_PROD_VER
            + "/{profile_id}/account/pin.json";

    public static final String CURRENT_PROFILE_URL = CORE_HOST + "/session" + CARRIER_PROD_VER
            + "/current/profile.json";

    public static final String PROFILE_SETTINGS_URL = CORE_HOST + "/prefs" +
            CARRIER_PROD_VER + "/default/{profile_id}/settings.json";

    public static final String VERIFY_CONNECTION_CHANGE = CORE_HOST + "/session" + CARRIER_PROD_VER
            + "/{profile_id}/{ip_address}/verify.json";

    public static final String GET_PURCHASED_URL = CORE_HOST + "/purchase"
            + CARRIER_PROD_VER + "/{profile_id}/purchases.json";

    public static final String GET_RELATED_OFFERS_URL = CORE_HOST + "/offer"
            + CARRIER_PROD_VER + "/related_offers.json";

    public static final String UPDATE_ACCOUNT_PARENTAL_CONTROL = CORE_HOST + "/accounts" + CARRIER_PROD_VER
            + "/{profile_id}/account/parental_control.json";

    public static final String SWITCH_PROFILES_URL = IDENTITY_HOST + CARRIER_PROD_VER +
            "/switch/{from_profile_id}/{to_profile_id}/tokens.json";

    public static final String PROFILES_URL = CORE_HOST + "/accounts"
            + CARRIER_PROD_VER + "/{profile_id}/profiles.json";

    public static final String PARTNER_ACCOUNT_URL = CORE_HOST + "/accounts"
            + CARRIER_PROD_VER + "/{profileId}/{partnerName}/account";

    /**
     * The response body is read as a Boolean rather than a data object.
     */
    @PUT (ADD_UPDATE_ACCOUNT_PIN_URL)
    public Single<Boolean> updateAccountPin(
            @Header ("Authorization") String authorization,
            @Path ("profile_id") String profileId,
            @Body UpdatePinPostData pinUpdate);

    @POST (VALIDATE_ACCOUNT_PIN_URL)
    public Single<ValidatePinResponse> validateAccountPin(
            @Header ("Authorization") String authorization,
            @Path ("profile_id") String profileId,
            @Body ValidatePinPostData validatePin);

    @GET(CURRENT_PROFILE_URL)
    public Single<Profile> getCurrentProfile(
            @Header ("Authorization") String authorization);

    /**
     * The two path segments name the profile being left and the one being entered, e.g. ("a", "b")
     * gives .../switch/a/b/tokens.json; no Authorization header is sent.
     */
    @POST (SWITCH_PROFILES_URL)
    public Single<AuthTokenResponse> switchProfiles(
            @Path ("from_profile_id") String fromProfileId,
            @Path ("to_profile_id") String toProfileId,
            @Body SwitchProfilesPostData switchProfiles);

    /**
     * As a Completable it only completes or errors, and any response body is ignored.
     */
    @PUT(UPDATE_ACCOUNT_PARENTAL_CONTROL)
    public Completable updateParentalControl(
            @Header ("Authorization") String authorization,
            @Path ("profile_id") String profileId,
            @Body ParentalControl parentalControl);

    @GET(GET_PURCHASED_URL)
    public Observable<PurchasedResponse> getPurchased(
            @Header ("Authorization") String authorization,
            @Path ("profile_id") String profileId,
            @Query ("purchase_type") String purchaseType,
            @Query ("offer_ids") String offerIds,
            @Query ("expired_purchases") String expiredPurchases,
            @Query ("scheduled_purchases") String scheduledPurchases);

    @GET(GET_RELATED_OFFERS_URL)
    public Observable<RelatedOffersResponse> getRelatedOffers(
            @Query ("offer_ids") String offerIds);

    /**
     * Both the profile id and the IP address are inserted as path segments ahead of verify.json.
     */
    @GET(VERIFY_CONNECTION_CHANGE)
    public Single<IpVerificationResponse> getIPVerified(
            @Path ("profile_id") String profileId,
            @Path ("ip_address") String ipAddress);

    /**
     * Shares PROFILE_SETTINGS_URL with both getProfileSettings overloads; only the HTTP verb tells
     * this call apart.
     */
    @POST (PROFILE_SETTINGS_URL)
    public Completable saveProfileSettings(@Header ("Authorization") String authorization,
             @Path ("profile_id") String profileId,
             @Body ProfileSettingsPostData body);

    @GET(PROFILE_SETTINGS_URL)
    public Single<ProfileSettingsResponse> getProfileSettings(@Header ("Authorization") String authorization,
             @Path ("profile_id") String profileId);

    /**
     * Appends ?key= to the same GET; a null key is left out, which makes this call send the same
     * request as the two-argument overload.
     */
    @GET(PROFILE_SETTINGS_URL)
    public Single<ProfileSettingsResponse> getProfileSettings(@Header ("Authorization") String authorization,
             @Path ("profile_id") String profileId,
             @Query ("key") String key);

    /**
     * The path profile_id names the caller's profile and the query profile_id the profile being
     * changed, e.g. (auth, "p1", "p2", body) posts to
     * .../accounts/{carrierproductversion}/p1/profiles.json?profile_id=p2. addNewProfile posts to
     * the same URL without the query.
     */
    @POST (PROFILES_URL)
    public Single<Profile> updateProfile(
            @Header ("Authorization") String authorization,
            @Path ("profile_id") String profileId,
            @Query ("profile_id") String updateProfileId,
            @Body Profile updatedProfile);

    @POST (PROFILES_URL)
    public Single<Profile> addNewProfile(@Header ("Authorization") String authorization,
            @Path ("profile_id") String profileId,
            @Body AddProfilePostData body);

    /**
     * Uses the same path and query split as updateProfile: the query profile_id selects the
     * profile to delete.
     */
    @DELETE(PROFILES_URL)
    public Completable deleteProfile(@Header ("Authorization") String authorization,
             @Path ("profile_id") String profileId,
             @Query ("profile_id") String deleteProfileId);

    @GET(PROFILES_URL)
    public Single<ProfileListResponse> getListOfProfiles(@Header ("Authorization") String authorization,
             @Path ("profile_id") String profileId);

    /**
     * Sends the body with PUT to the same URL that getPartnerAccount reads with GET.
     */
    @PUT(PARTNER_ACCOUNT_URL)
    Completable addPartnerAccount(@Header ("Authorization") String authorization,
                                    @Path ("profileId") String profileId, 
                                    @Path ("partnerName") String partnerName,
                                    @Body PartnerAccount partnerAccount);

    @GET(PARTNER_ACCOUNT_URL)
    Single<PartnerAccount> getPartnerAccount(@Header ("Authorization") String authorization,
                                             @Path ("profileId") String profileId, 
                                             @Path ("partnerName") String partnerName);


}
