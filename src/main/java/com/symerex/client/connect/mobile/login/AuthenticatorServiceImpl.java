/*
 * Supplies the app-specific pieces an AuthenticatorService needs: the REST auth API, the login
 * activity class, and account and token types read from string resources. It also supplies a token
 * API backed by a carrier-gateway login. That login sends the device id and the SIM line number,
 * trimmed to its last 10 characters and optionally replaced by a configured number. A valid access
 * token saves the account. Otherwise, and for secondary acquisition types or a RetrofitError, the
 * token API returns null.
 */
package com.symerex.client.connect.mobile.login;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.symerex.client.auth.AuthTokenAPI;
import com.symerex.client.auth.AuthenticatorService;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.rest.AuthAPI;
import com.symerex.client.rest.data.AuthTokenResponse;
import com.symerex.client.rest.data.CarrierGatewayPostData;
import com.symerex.client.util.AppUtil;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;

import retrofit.RetrofitError;

public class AuthenticatorServiceImpl extends AuthenticatorService {
    public static final String TAG = AuthenticatorServiceImpl.class.getSimpleName();

    @Override
    public AuthAPI getAuthAPI() {
        return AppManager.getSecureRestConnector().getAuthService(getApplicationContext());
    }

    @Override
    public Class<?> getLoginActivityClass() {
        return LoginActivity.class;
    }

    @Override
    public String getAccountType() {
        return getApplicationContext().getString(R.string.ACCOUNT_TYPE);
    }

    @Override
    public String getTokenType() {
        return getApplicationContext().getString(R.string.AUTH_TOKEN_TYPE);
    }

    @Override
    public AuthTokenAPI getTokenAPI() {
        // A new token API object is created on each call. It holds no state of its own.
        return new AuthTokenAPI() {
            @Override
            public AuthTokenResponse getToken(String acquisitionType) {
                AuthTokenResponse carrierGatewayResponse = null;

                // Secondary acquisition types skip the gateway request and get null.
                if (!Authentication.isSecondaryAcquisitionType(AuthenticatorServiceImpl.this.getApplicationContext(), acquisitionType)) {
                    try {
                        final Context context = AuthenticatorServiceImpl.this.getApplicationContext();
                        final String clientId = AppUtil.getDeviceId(context);

                        carrierGatewayResponse = loginThroughCarrierGatewayWithPhoneNumber(context, clientId);
                    } catch (RetrofitError e) {
                        MobiLog.getLog().d(TAG, "usc loginThroughCarrierGateway RetrofitError Message: {}", e.getMessage());

                        if (e.getResponse() != null) {
                            MobiLog.getLog().d(TAG, "usc loginThroughCarrierGateway RetrofitError Reason: {}", e.getResponse().getReason());
                            MobiLog.getLog().d(TAG, "usc loginThroughCarrierGateway RetrofitError Body :{}", e.getResponse().getBody());
                        }
                    }
                }

                return carrierGatewayResponse;
            }

            @Override public long getCurrentServerTimeMillis() {
                return ServerClock.getInstance().getCurrentServerTimeMillis();
            }
        };
    }

    private AuthTokenResponse loginThroughCarrierGatewayWithPhoneNumber(final Context context, final String clientId) throws RetrofitError {
        final CarrierGatewayPostData postData = createCarrierGatewayPostData(clientId);
        final AuthAPI authAPI = AppManager.getSecureRestConnector().getAuthService(context);

        // The line number can be missing. removeCountryCodeFromPhoneNumber leaves values that
        // MobiUtil.isValid rejects unchanged.
        String phone = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        phone = removeCountryCodeFromPhoneNumber(phone);

        ClientConfigManager ccm = ClientConfigManager.getInstance();
        final String fakePhoneNumber = ccm.getString("CONFIG_FAKEPHONENUMBER");
        // The configured number replaces the device number only when the bypass flag is set and
        // that number is valid. It is applied after trimming, so it is sent exactly as configured.
        if (ccm.getBool("CONFIG_BYPASS_CARRIER_NETWORK_CHECK")) {
            if (MobiUtil.isValid(fakePhoneNumber))
                phone = fakePhoneNumber;
        }

        final AuthTokenResponse authTokenResponse = authAPI.getAuthTokenThroughCarrierGatewayPhoneNumber(postData, phone);

        // The account is saved and the sign-in logged only for a valid access_token. Otherwise the
        // response is discarded and null returned.
        if (MobiUtil.isValid(authTokenResponse.access_token)) {
            //save the account
            new Authentication(context).saveAccount(authTokenResponse);
            Analytics.logSignIn("Gateway Header");
        } else {
            return null;
        }
        return authTokenResponse;
    }

    /**
     * Only dashes are removed, then the last 10 characters are kept. For example, "1-555-123-4567"
     * becomes "15551234567" and then "5551234567", and "+15551234567" also ends as "5551234567".
     * Spaces or parentheses stay and count toward the length.
     */
    private String removeCountryCodeFromPhoneNumber(String phone) {
        if (MobiUtil.isValid(phone)) {
            // strip dashes
            if (phone.contains("-")) {
                phone = phone.replace("-", "");
            }

            // keep only the last 10 digits
            if (phone.length() > 10)
                phone = phone.substring(phone.length() - 10, phone.length());
        }

        return phone;
    }

    /**
     * Only client_id is filled in.
     */
    private CarrierGatewayPostData createCarrierGatewayPostData(final String clientID) {
        final CarrierGatewayPostData result = new CarrierGatewayPostData();
        result.client_id = clientID;

        return result;
    }
}
