/*
 * Gathers the context attached to logged events into six public sections, all created in the
 * constructor so none starts null. Setters copy caller values and apply defaults for invalid
 * input. Update methods read Android system services, build constants, the server clock, the media
 * router and purchase records. Each method writes only its own section and can be called again to
 * refresh it; updateNetworkInfo also refreshes the Wi-Fi fields through updateWifiInfo.
 */
package com.symerex.client.connect.core.log.event.context;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v7.media.MediaRouter;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.secondscreen.ChromecastPlayback;
import com.symerex.client.connect.core.util.ControllerManager;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkType;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.ServerClock;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.subscriptions.PurchasedDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EventContext {

    public AppInfo appInfo;
    public DeviceInfo deviceInfo;
    public LocationInfo locationInfo;
    public NetworkInfo networkInfo;
    public UserInfo userInfo;
    public ScreenInfo screenInfo;

    public EventContext() {
        this.appInfo = new AppInfo();
        this.deviceInfo = new DeviceInfo();
        this.locationInfo = new LocationInfo();
        this.networkInfo = new NetworkInfo();
        this.userInfo = new UserInfo();
        this.screenInfo = new ScreenInfo();
    }

    /**
     * Coordinates go through String.valueOf, so 51.5 becomes "51.5". The timestamp uses server
     * time rather than the device clock, formatted in the JVM default time zone with a numeric
     * offset such as +0100.
     */
    public void setLocationInfo(double latitude, double longitude) {
        this.locationInfo.LocationLatitude = String.valueOf(latitude);
        this.locationInfo.LocationLongitude = String.valueOf(longitude);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
        this.locationInfo.LocationUpdatedTS = sdf.format(new Date(ServerClock.getInstance().getCurrentServerTimeMillis()));
    }

    /**
     * Names that MobiUtil.isValid rejects are stored as "NONE", the same value ScreenInfo starts
     * with.
     */
    public void setScreenInfo(String screenName, String dialogName) {
        this.screenInfo.InViewScreenName = (!MobiUtil.isValid(screenName)) ? "NONE" : screenName;
        this.screenInfo.InViewDialogName = (!MobiUtil.isValid(dialogName)) ? "NONE" : dialogName;
    }

    public void updateNetworkInfo(Context appContext) {
    	NetworkUtil.SymeRexNetworkInfo symeRexNetworkInfo = NetworkUtil.getNetworkInfo(appContext);

        // set network type
        switch (symeRexNetworkInfo.networkType) {
            // LTE, 3G and 2G all report CELLULAR; STB and UNKNOWN are both reported as ETHERNET.
            case LTE:
            case _3G:
            case _2G:
                this.networkInfo.NetworkTypeActive = "CELLULAR";
                break;
            case WIFI:
                this.networkInfo.NetworkTypeActive = "WIFI";
                break;
            case STB:
            case UNKNOWN:
                this.networkInfo.NetworkTypeActive = "ETHERNET";
                break;
        }

        // Only STB and WIFI clear the carrier name. Cellular and UNKNOWN types read the operator
        // name, so an UNKNOWN network logged as ETHERNET can still carry a carrier name.
        if (symeRexNetworkInfo.networkType == NetworkType.STB || symeRexNetworkInfo.networkType == NetworkType.WIFI) {
            this.networkInfo.NetworkCarrierName = "";
        } else {
            // set telephony manager fields
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            this.networkInfo.NetworkCarrierName = telephonyManager.getNetworkOperatorName();
        }

        this.networkInfo.NetworkCarrierType = symeRexNetworkInfo.gaNetworkType.getValue();
        
        // set the wifi info
        updateWifiInfo(appContext);
    }
    
    /**
     * Without connection info, both Wi-Fi fields become empty strings. Otherwise the SSID is
     * logged as returned, quotes included, and the security flag is stored as "true" or "false".
     */
    private void updateWifiInfo(Context appContext) {
    	WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            this.networkInfo.NetworkWiFiSSID = wifiInfo.getSSID();
            // Scan results list the SSID without quotes, so any surrounding quotes are dropped for the lookup.
            String ssid = wifiInfo.getSSID();
            // The length check stops a lone quote, which both starts and ends with a quote, from
            // reaching substring(1, 0), which would throw. Example: "\"Home\"" becomes Home.
            if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            this.networkInfo.NetworkWifiSecured = String.valueOf(getIsSecured(appContext, ssid));
        } else {
            this.networkInfo.NetworkWiFiSSID = "";
            this.networkInfo.NetworkWifiSecured = "";
        }
    }
    
    // Checks the first scanned network with the given SSID for WPA2/WPA/WEP security.
    private boolean getIsSecured(Context context, String SSID) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> networkList = wifiManager.getScanResults();
		// A null scan list and an SSID absent from the scan both give false, so an unscanned
		// network is logged as unsecured.
		if (networkList == null) {
			return false;
		}
		for (ScanResult network : networkList) {
			if (SSID.equals(network.SSID)) {
				// This is a substring test on the capabilities text, so any matching entry that
				// mentions WPA2, WPA or WEP counts as secured.
				return network.capabilities.contains("WPA2")
						|| network.capabilities.contains("WPA") || network.capabilities
							.contains("WEP");
			}
		}
		return false;
	}

    /**
     * Copies each argument as given, with no validity check, so unlike the other setters it stores
     * a null as null.
     */
    public void setAppInfo(String appCarrier, String appId, String appVersion, String appPlatform, String appLocale, String appDataHostName, String appDataOrigin) {
        this.appInfo.AppCarrier = appCarrier;
        this.appInfo.AppDataHostName = appDataHostName;
        this.appInfo.AppDataOrigin = appDataOrigin;
        this.appInfo.AppID = appId;
        this.appInfo.AppLocale = appLocale;
        this.appInfo.AppPlatform = appPlatform;
        this.appInfo.AppVersion = appVersion;
    }

    /**
     * Fills every device field except the paired-device ones. Screen size is measured once and
     * used for both DeviceScreenSize and DeviceClass, so the two agree.
     */
    public void setDeviceInfo(Context appContext, String mobileDeviceID, String adID) {
        double screenSizeInches = screenSizeInInches(appContext);
        Context applicationContext = appContext.getApplicationContext();
        this.deviceInfo.DeviceID = (!MobiUtil.isValid(mobileDeviceID)) ? "" : mobileDeviceID;
        this.deviceInfo.DeviceType = (AppManager.isTVDevice()) ? Build.PRODUCT : "Android";
        this.deviceInfo.DeviceModel = Build.MODEL;
        // Null when AppManager reports the device as none of tablet, mobile or TV.
        this.deviceInfo.DeviceClass = getDeviceClass(screenSizeInches);
        this.deviceInfo.DeviceScreenSize = String.valueOf(screenSizeInches);
        this.deviceInfo.DeviceScreenResolution = screenResolution(applicationContext);
        this.deviceInfo.DeviceBrandName = Build.BRAND;
        this.deviceInfo.DeviceMfg = Build.MANUFACTURER;
        this.deviceInfo.DeviceOS = "Android";
        this.deviceInfo.DeviceOSVersion = Build.VERSION.RELEASE;
        this.deviceInfo.DeviceUserAgentString = WebSettings.getDefaultUserAgent(applicationContext);
        this.deviceInfo.DeviceFirmwareVersion = Build.VERSION.RELEASE;
        // An invalid ad ID is logged as "NA" with tracking "false"; a valid one is logged as is
        // with tracking "true", so the two fields always agree.
        this.deviceInfo.DeviceAdID = (!MobiUtil.isValid(adID)) ? "NA" : adID;
        this.deviceInfo.DeviceAdTrackingEnabled = String.valueOf(MobiUtil.isValid(adID));
        this.deviceInfo.DeviceTimeZone = TimeZone.getDefault().getID();
        this.deviceInfo.DeviceAdIDDomain = "GOOGLE_ADID";
    }

    /**
     * Sets the paired ID and type independently. The ID is cleared when the connected device is
     * the media router's default route, and the type is CHROMECAST only for a Chromecast route.
     */
    public void updatePairedDeviceInfo(Context appContext) {
        String connDeviceID = ControllerManager.getInstance().getConnectedDeviceID();
        this.deviceInfo.DevicePairedDeviceID =
                (isDefaultRoute(appContext, connDeviceID)) ? "" : connDeviceID;

        MediaRouter.RouteInfo route = ControllerManager.getInstance().getSelectedDevice();
        this.deviceInfo.DevicePairedDeviceType =
                (ChromecastPlayback.isThisTypeOfRoute(route)) ? "CHROMECAST" : "";
    }

    private boolean isDefaultRoute(final Context context, String connDeviceID) {
       MediaRouter mediaRouter = MediaRouter.getInstance(context);
        // A null connected ID never equals the default route's ID, so it passes unchanged into
        // DevicePairedDeviceID.
        return mediaRouter.getDefaultRoute().mUniqueId.equals(connDeviceID);
    }

    private String getDeviceClass(double screenSizeInches) {
        String deviceClass = null;

        // Checked in this order, so a device that is both tablet and mobile is TABLET. The 5.0
        // bound is strict: exactly 5.0 inches is MOBILE.
        if (AppManager.isTablet())
            deviceClass = "TABLET";
        else if (AppManager.isMobile())
            deviceClass = (screenSizeInches > 5.0) ? "PHABLET" : "MOBILE";
        else if(AppManager.isTVDevice())
            deviceClass = "TV";

        return deviceClass;
    }

    private double screenSizeInInches(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Diagonal in inches from pixels over dots per inch. Example: 1080 px at 400 xdpi is 2.7
        // in and 1920 px at 400 ydpi is 4.8 in, giving sqrt(7.29 + 23.04) ≈ 5.51, which
        // getDeviceClass calls PHABLET on a mobile.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    private String screenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Width comes before height, so the metrics above give "1080x1920".
        return String.format(Locale.getDefault(), "%dx%d", dm.widthPixels, dm.heightPixels);
    }

    /**
     * Invalid IDs become empty strings rather than null; setAnonymousUserID and setCountry follow
     * the same rule.
     */
    public void setProfileInfo(String profileID, String accountID) {
        this.userInfo.UserID = (!MobiUtil.isValid(profileID)) ? "" : profileID;
        this.userInfo.UserAccountID = (!MobiUtil.isValid(accountID)) ? "" : accountID;
    }

    public void setAnonymousUserID(String anonymousUserID) {
        this.userInfo.UserAnonymousID = (!MobiUtil.isValid(anonymousUserID)) ? "" : anonymousUserID;
    }

    public void setCountry(String country) {
        this.userInfo.UserPrimaryCountry = (!MobiUtil.isValid(country)) ? "" : country;
    }

    /**
     * Rebuilds both subscription summaries from scratch on each call. Only ACTIVE purchases count;
     * one with trial time left is a trial, otherwise premium. Example: an active purchase without
     * trial time, an active one with trial time and an inactive one give one premium ID and one
     * trial ID.
     */
    public void updatePurchaseDetails(Collection<PurchasedDetails> purchasedDetailsCollection) {
        List<String> premiumOfferIds = new ArrayList<>();
        List<String> trialOfferIds = new ArrayList<>();

        for (PurchasedDetails purchasedDetails : purchasedDetailsCollection) {
            if (VendingConstants.PURCHASED_STATUS.ACTIVE.getValue().equals(purchasedDetails.getStatus())) {
                if (purchasedDetails.getTrialRemainingDuration() > 0) {
                    trialOfferIds.add(purchasedDetails.getOfferId());
                } else {
                    premiumOfferIds.add(purchasedDetails.getOfferId());
                }
            }
        }

        // Each count equals its list size, so a duplicate offer ID counts twice. The lists are
        // read-only views or Collections.emptyList(), so later adds to either list throw.
        if (premiumOfferIds.size() > 0) {
            this.userInfo.UserPremiumSubscriber = true;
            this.userInfo.UserPremiumSubscriptionCount = premiumOfferIds.size();
            this.userInfo.UserPremiumSubscriptionList = Collections.unmodifiableList(premiumOfferIds);
        } else {
            this.userInfo.UserPremiumSubscriber = false;
            this.userInfo.UserPremiumSubscriptionCount = 0;
            this.userInfo.UserPremiumSubscriptionList = Collections.emptyList();
        }

        if (trialOfferIds.size() > 0) {
            this.userInfo.UserTrialSubscriber = true;
            this.userInfo.UserTrialSubscriptionCount = trialOfferIds.size();
            this.userInfo.UserTrialSubscriptionList = Collections.unmodifiableList(trialOfferIds);
        } else {
            this.userInfo.UserTrialSubscriber = false;
            this.userInfo.UserTrialSubscriptionCount = 0;
            this.userInfo.UserTrialSubscriptionList = Collections.emptyList();
        }

    }

}
