/*
 * Decides whether the device's current position lets the app go on, and reports the answer through
 * a LocationCheckCallback. checkUserLocation wraps the caller's callback and connects a
 * GoogleApiClient. Once the client is connected, acquireAndVerifyLocation builds an RxJava Single
 * chain. The chain takes the last known location, or first asks to fix location settings and then
 * takes a fresh one-shot update. It rejects mock-provider fixes, applies an optional configured
 * override, tests a polygon geofence, and otherwise reverse-geocodes the position and compares the
 * country code with a configured permitted list. The resulting status is delivered on the main
 * thread to a subscriber that either succeeds or shows an alert offering settings, retry or exit.
 * The singleton shares the pending wrapper, a weak activity reference, the active subscription and
 * a session flag that skips later checks after a success.
 */
package com.symerex.client.connect.core.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.location.data.CountriesPermitted;
import com.symerex.client.connect.core.location.data.CountryInformation;
import com.symerex.client.connect.core.location.data.CurrentLocation;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.util.CarrierUtil;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.Polygon;
import com.symerex.client.util.MobiUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousSingle;
import rx.schedulers.Schedulers;

/**
 * Registers itself for the client's connection events: onConnected starts the pending check and
 * onConnectionFailed ends it with failure.
 */
public class LocationChecker implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Outcomes of one check. Only PERMITTED makes the status subscriber call onSuccess; every
     * other value fails, with or without an alert. QUERY_SUCCESS marks a successful geocode or
     * geofence hit inside a CurrentLocation, and isWithinPermittedCountries turns it into
     * PERMITTED or NOT_PERMITTED before it reaches the subscriber. Values with no case in the
     * alert switch get a generic message built from the status name.
     */
    public enum LOCATION_PERMISSION_STATUS {
        PERMITTED,
        NOT_PERMITTED,
        EXCEPTION_IN_GEOCODER_GETFROMLOCATION,
        NO_GEO_CODER_AVAILABLE,
        NO_LOCATION_AVAILABLE,
        NO_RESOLUTION,
        NO_ADDRESS_FOUND,
        ILLEGAL_ARGUMENT_EXCEPTION,
        QUERY_SUCCESS,
        CONNECTION_FAILED,
        DISCONNECTED,
        UNABLE_TO_GET_LOCATION_SERVICES,
        LOCATION_SERVICES_NOT_ENABLED,
        MOCK_LOCATION_SERVICE_ENABLED,
        UNKNOWN
    }

    public static final String TAG = LocationChecker.class.getSimpleName();

    /**
     * Passed to startResolutionForResult. The settings outcome is not read from an activity result
     * here; requestLocationSettings waits for a local broadcast instead.
     */
    private static final int REQUEST_CHECK_LOCATION_SETTINGS = 30586;
    /**
     * Passed to the Play Services error dialog shown in onConnectionFailed.
     */
    private static final int REQUEST_CHECK_LOCATION_PERMISSION = 39326;

    /**
     * Wrapper created in checkUserLocation. It is non-null only while a check is pending, because
     * both wrapper methods reset it to null before answering the caller.
     */
    private LocationCheckCallback mLocationCheckCallback;
    private final GoogleApiClient mGoogleApiClient;
    /**
     * Weak, so the long-lived singleton does not keep a finished activity alive. It is needed to
     * show dialogs and alerts.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Set only by a successful wrapper and cleared only by clearLocationChecker. While it is true,
     * checkUserLocation answers success at once without touching location services.
     */
    private boolean mLocationCheckComplete;
    private final Context mContext;
    private final ClientConfigManager mCCManager;
    /**
     * Handle of the running Rx chain. checkUserLocation unsubscribes it when a new check replaces
     * the old one, so a late status cannot reach the new wrapper.
     */
    private Subscription mLocationSubscription;
    /**
     * Process-wide instance. getInstance and createMockInstance share it, so whichever runs first
     * decides the context and client, and the other one returns that instance.
     */
    private static LocationChecker sLocationCheckerInstance;
    /**
     * Last location accepted, either through the geofence or through a permitted country.
     * setCurrentLocation never overwrites it with null.
     */
    private CurrentLocation mCurrentLocation = null;

    /**
     * Uses injected collaborators. This constructor does not register this object as the client's
     * connection listener, so onConnected and onConnectionFailed reach it only if the given client
     * was built with it.
     */
    private LocationChecker(Context context, ClientConfigManager CCManager, GoogleApiClient googleApiClient) {
        this.mContext = context;
        this.mCCManager = CCManager;
        this.mGoogleApiClient = googleApiClient;
    }

    private LocationChecker(Context context) {
        this.mContext = context;
        // Builds a client for the LocationServices API with this object as both connection
        // listeners, so a later connect() leads to onConnected or onConnectionFailed.
        this.mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        this.mCCManager = ClientConfigManager.getInstance();
    }

    /**
     * Creates the instance on the first call only; the context passed to later calls is ignored.
     */
    public static LocationChecker getInstance(Context context) {
        if (sLocationCheckerInstance == null) {
            sLocationCheckerInstance = new LocationChecker(context);
        }
        return sLocationCheckerInstance;
    }

    /**
     * Same lazy rule as getInstance, but with injected dependencies. If an instance already
     * exists, the arguments are ignored.
     */
    public static LocationChecker createMockInstance(Context context, ClientConfigManager clientConfigManager, GoogleApiClient googleApiClient) {
        if (sLocationCheckerInstance == null) {
            sLocationCheckerInstance = new LocationChecker(context, clientConfigManager, googleApiClient);
        }
        return sLocationCheckerInstance;
    }

    /**
     * Gives exactly one answer per call, except when the callback is null, in which case it does
     * nothing. The order of tests matters: a null activity fails before any shortcut, and TV
     * devices, carriers that need no check and an already completed session succeed without
     * location services. Only the last branch starts real work, and it keeps at most one check in
     * flight.
     */
    public void checkUserLocation(Activity activity, final LocationCheckCallback callback) {
        if (callback == null) {
            // Ignore if we have no callback.
            return;
        }

        if (activity == null) {
            callback.onFailure();
        } else if (AppManager.isTVDevice()) {
            // Location check not required on TV devices
            callback.onSuccess();
        } else if (!CarrierUtil.locationCheckNeeded()) {
            // Location check not required for the current carrier.
            callback.onSuccess();
        } else if (mLocationCheckComplete) {
            // A successful location check has been made during this app session.
            MobiLog.getLog().d(TAG, "Location check previously completed successfully.");
            callback.onSuccess();
        } else {
            // Need to fetch the current location.

            // If we have a previous location check running, stop it (it is being replaced)
            if (mLocationSubscription != null) {
                // Unsubscribing first stops the old chain from delivering a status to the new
                // wrapper.
                mLocationSubscription.unsubscribe();
            }
            // The old wrapper's onFailure is called, also while the API client is still
            // connecting and no subscription exists yet, so its caller still gets exactly one
            // answer.
            if(mLocationCheckCallback != null) {
                // The old wrapper's onFailure also sets mLocationCheckCallback and
                // mLocationSubscription to null and disconnects a connected client. For that
                // reason the connection state is read again below: a client that was connected is
                // now idle, so connect() runs and onConnected starts the new check.
                mLocationCheckCallback.onFailure();
            }

            // We need a valid activity to display UI elements on failure cases.
            mActivity = new WeakReference<>(activity);

            // Add a wrapper to be able to modify callback internal state before returning.
            mLocationCheckCallback = new LocationCheckCallback() {
                // Clears the shared state before calling the caller, so a caller that starts
                // another check from inside its callback sees no pending check. It also marks the
                // session as complete, so later calls return at once.
                @Override
                public void onSuccess() {
                    MobiLog.getLog().d(TAG, "Callback onSuccess");
                    mLocationCheckCallback = null;
                    mLocationSubscription = null;
                    // This is the only place the session flag becomes true.
                    mLocationCheckComplete = true;
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        // Disconnecting ends the use of location services for this check; the next
                        // real check connects again.
                        mGoogleApiClient.disconnect();
                    }
                    callback.onSuccess();
                }

                @Override
                public void onFailure() {
                    // Clears the same state as onSuccess but leaves mLocationCheckComplete
                    // untouched, so the next call runs a full check again.
                    MobiLog.getLog().d(TAG, "Callback onFailure");
                    mLocationCheckCallback = null;
                    mLocationSubscription = null;
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.disconnect();
                    }
                    callback.onFailure();
                }

                @Override
                public boolean shouldResolveWithUI() {
                    // Read live from the caller's callback each time, both when choosing the
                    // settings flow and when deciding whether to show an alert.
                    return callback.shouldResolveWithUI();
                }
            };

            // Three cases. If the client is connected, the check starts now. If it is idle,
            // connect() is called and onConnected starts the check. If it is already connecting,
            // the pending onConnected reads the wrapper field at that moment and so picks up the
            // new wrapper.
            if (mGoogleApiClient.isConnected()) {
                acquireAndVerifyLocation();
            } else if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            } // else we are in the process of connecting to the Google API client.
        }
    }

    /**
     * Only resets the session flag, so the next checkUserLocation does a full check. A check
     * already in flight carries on.
     */
    public void clearLocationChecker() {
        mLocationCheckComplete = false;
    }

    /**
     * Reports whether the network or the GPS provider is on. Any exception from the location
     * manager leaves the result false.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean mIsLocationEnabled = false;
        try {
            MobiLog.getLog().d(TAG, "GPS enabled? : {}", locationManager.isProviderEnabled(LocationManager
                    .GPS_PROVIDER));
            MobiLog.getLog().d(TAG, "Network Location enabled? : {}", locationManager.isProviderEnabled
                    (LocationManager.NETWORK_PROVIDER));
            // Either provider alone is enough: network on and GPS off still gives true.
            mIsLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignore) {
        }

        return mIsLocationEnabled;
    }

    /**
     * Each territory holds two parallel coordinate arrays, territory[0] and territory[1], and the
     * point count comes from the first array. Territories are tested in order and the first
     * polygon that contains the point returns true. With an invalid or empty list the result is
     * false. Example: with two territories where only the second contains the point, the first
     * test fails, the second passes, and the method returns true.
     */
    public boolean isInsideMapPolygon(double currentLat, double currentLng) {
        Territories regions = new Territories(mContext);
        List<double[][]> territories = regions.getMap();

        if(MobiUtil.isValid(territories)) {
            for(double[][] territory : territories) {
                if (new Polygon(territory[0], territory[1], territory[0].length).contains(currentLat, currentLng)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null location counts as not mock. On API 18 and later the platform flag is used; older
     * releases are read through the "mockLocation" extra, which defaults to false when absent.
     */
    private boolean isFromMockLocationProvider(final Location location) {
        // Check if mock locations are enabled on device
        boolean isMockLocation = false;
        if (location != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isMockLocation = location.isFromMockProvider();
            } else {
                // Older platforms report mock locations through the location extras.
                Bundle extras = location.getExtras();
                if ((extras != null) && (extras.containsKey("mockLocation"))) {
                    isMockLocation = extras.getBoolean("mockLocation", false);
                }
            }
        }
        return isMockLocation;
    }

    /**
     * Registers the listener with the shared client, which must be connected for the fused
     * provider to accept the request.
     */
    private void startLocationUpdates(final LocationRequest locationRequest, final LocationListener locationListener) {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, locationListener);
    }

    /**
     * Removes a listener previously registered through startLocationUpdates on the same client.
     */
    private void stopLocationUpdates(final LocationListener locationListener) {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
    }

    /**
     * Reverse-geocodes one location into a CurrentLocation whose queryStatus.status tells the
     * outcome. A null location gives NO_ADDRESS_FOUND with no coordinates. A Geocoder exception
     * sets a specific status and error message, and reports an analytics location error. A found
     * address gives a new object marked QUERY_SUCCESS.
     */
    protected CurrentLocation getGeoCoderAddress(Location location) {
        CurrentLocation currentInfo = new CurrentLocation();
        Address address = null;
        double latitude = 0.0;
        double longitude = 0.0;

        MobiLog.getLog().d(TAG, "Acquiring nearby Address...");
        if (location == null) {
            // Location not available. Notify user.
            currentInfo.queryStatus.status = LOCATION_PERMISSION_STATUS.NO_ADDRESS_FOUND;
        } else {
            List<Address> addresses = null;
            final Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            MobiLog.getLog().d(TAG, "GeoCoderAddress: latitude: {}, longitude: {}", latitude, longitude);
            try {
                // Asks for at most one result, so only the nearest match is used.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException io) {
                MobiLog.getLog().e(TAG, "Exception obtaining Location from Geocoder" + io.getMessage());
                currentInfo.queryStatus.status = LOCATION_PERMISSION_STATUS.EXCEPTION_IN_GEOCODER_GETFROMLOCATION;
                currentInfo.queryStatus.errorMessage = io.getMessage();
                Analytics.logLocationError("location error", mContext.getString(R.string.exception_location_error));
            } catch (IllegalArgumentException illegalArgumentException) {
                MobiLog.getLog().e(TAG, "Exception obtaining Location from Geocoder" + illegalArgumentException
                        .getMessage());
                currentInfo.queryStatus.status = LOCATION_PERMISSION_STATUS.ILLEGAL_ARGUMENT_EXCEPTION;
                currentInfo.queryStatus.errorMessage = illegalArgumentException.getMessage();
                Analytics.logLocationError("location error", mContext.getString(R.string.exception_location_error));
            } catch (Exception e) {
                MobiLog.getLog().e(TAG, "Exception obtaining Location from Geocoder" + e.getMessage());
                currentInfo.queryStatus.status = LOCATION_PERMISSION_STATUS.UNKNOWN;
                currentInfo.queryStatus.errorMessage = e.getMessage();
                Analytics.logLocationError("location error", mContext.getString(R.string.exception_location_error));
            }

            if (MobiUtil.hasFirstItem(addresses)) {
                address = addresses.get(0);
                String addressFragment = "";
                for (int i = 0; i < 3; i++) {
                    if (address.getAddressLine(i) != null) {
                        addressFragment = addressFragment + address.getAddressLine(i);
                    }
                }
                String countryName = address.getCountryName(); // GET COUNTRY NAME;
                String country = countryName;
                // Logged as "yes", or as "yes (M)" when the fix comes from a mock provider.
                logLocationEvent(country, location.getLatitude(), location.getLongitude(), getIsValidLocationStr
                        ("yes", isFromMockLocationProvider(location)));
                MobiLog.getLog().i(TAG, TAG + ",  address:" + addressFragment + ", PostalCode: " + address
                        .getPostalCode() + ",code:" + address.getCountryCode() + ",CountryName:" + address
                        .getCountryName());
                // Replaces the placeholder object, so any status set earlier is dropped and
                // QUERY_SUCCESS is recorded with the country code that isCurrentLocationPermitted
                // compares.
                currentInfo = new CurrentLocation(addressFragment, address.getPostalCode(), new CountryInformation(address
                        .getCountryCode(), address.getCountryName()),LOCATION_PERMISSION_STATUS.QUERY_SUCCESS, latitude,
                        longitude, isFromMockLocationProvider(location));

            } else {
                // At this point currentInfo is still the object created at the top, so the logged
                // country is "unknown" unless that default object already carries a country.
                String country = currentInfo.country == null ? "unknown" : currentInfo.country.countryName;
                logLocationEvent(country, location.getLatitude(), location.getLongitude(), getIsValidLocationStr
                        ("no", isFromMockLocationProvider(location)));
                currentInfo.latitude = latitude;
                currentInfo.longitude = longitude;
                // Keeps the coordinates even though no address was found, so the caller still sees
                // where the fix was.
                currentInfo.queryStatus.status = LOCATION_PERMISSION_STATUS.NO_ADDRESS_FOUND;
            }
        }
        return currentInfo;
    }

    /**
     * Appends " (M)" to a non-null label when the fix is mocked. Example: ("no", true) gives "no
     * (M)", and ("yes", false) gives "yes". A null label is returned unchanged.
     */
    private String getIsValidLocationStr(String isSupported, boolean isMocLocEnabled) {
        String status = isSupported;
        if (isSupported != null && (isMocLocEnabled)) {
            status += " (M)";
        }
        return status;
    }

    /**
     * Parses the "locations_permitted" config string as JSON into CountriesPermitted. A null
     * location, a parse result of null or an empty list gives NOT_PERMITTED. Otherwise country
     * codes are compared case-insensitively and the first match wins. Example: with the list US
     * then CA and a current code "ca", US fails, CA matches, and the result is PERMITTED.
     */
    private LOCATION_PERMISSION_STATUS isCurrentLocationPermitted(CurrentLocation currentLocationCurrentLocation) {
        Gson gson = new Gson();
        // Get All permitted countries stored in property;
        String permittedCountriesList = mCCManager.getString("locations_permitted");

        CountriesPermitted parsedObject = gson.fromJson(permittedCountriesList,
                new TypeToken<CountriesPermitted>() {}.getType());

        if (currentLocationCurrentLocation == null || parsedObject == null || !MobiUtil.hasFirstItem(parsedObject.countriesPermitted)) {
            if(currentLocationCurrentLocation != null) {
                logLocationEvent(currentLocationCurrentLocation.country.countryName, currentLocationCurrentLocation
                                .latitude, currentLocationCurrentLocation.longitude,
                        getIsValidLocationStr("no", currentLocationCurrentLocation
                                .getMockLocationStatus()));
            }
            return LOCATION_PERMISSION_STATUS.NOT_PERMITTED;
        }

        for (CountryInformation eachCountry : parsedObject.countriesPermitted) {
            MobiLog.getLog().i(TAG, "Countries Permitted List code:" + eachCountry.countryCode);
            if (eachCountry.countryCode.equalsIgnoreCase(currentLocationCurrentLocation.country.countryCode)) {
                logLocationEvent(eachCountry.countryName, currentLocationCurrentLocation.latitude, currentLocationCurrentLocation.longitude,
                        getIsValidLocationStr("yes", currentLocationCurrentLocation.getMockLocationStatus
                                ()));
                // On a match the accepted location is stored as JSON under CURRENT_LOCATION in the
                // client config and also kept in memory through setCurrentLocation.
                mCCManager.setSetting("CURRENT_LOCATION", new Gson().toJson
                        (currentLocationCurrentLocation), true);
                setCurrentLocation(currentLocationCurrentLocation);
                return LOCATION_PERMISSION_STATUS.PERMITTED;
            }
        }

        // Reached only when no listed code matches. The attempt is still logged with the current
        // country and "no".
        logLocationEvent(currentLocationCurrentLocation.country.countryName, currentLocationCurrentLocation.latitude, currentLocationCurrentLocation.longitude,
                getIsValidLocationStr("no", currentLocationCurrentLocation.getMockLocationStatus
                        ()));
        return LOCATION_PERMISSION_STATUS.NOT_PERMITTED;
    }

    /**
     * Runs one verification attempt; onConnected calls it, and so does the alert's retry button.
     * The subscriber is built first, and the chain is then observed on the main thread, so UI work
     * in the subscriber is allowed. The subscription is stored so a newer check can cancel it.
     */
    private void acquireAndVerifyLocation() {

        SingleSubscriber<LOCATION_PERMISSION_STATUS> statusSubscriber = createLocationStatusSubscriber();
        Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        Single<LOCATION_PERMISSION_STATUS> locationStatus;

        if (lastKnownLocation == null
                && mLocationCheckCallback.shouldResolveWithUI()) {
            MobiLog.getLog().d(TAG, "No location provided by FusedLocationApi!");
            // Settings flow: ask Play Services to satisfy the location settings, then find a
            // location, then verify it.
            locationStatus = requestLocationSettings()
                    .flatMap(new Func1<Boolean, Single<LOCATION_PERMISSION_STATUS>>() {
                        @Override
                        public Single<LOCATION_PERMISSION_STATUS> call(Boolean enabled) {
                            if (enabled) {
                                Single<Location> locationUpdate;
                                // Read again because enabling location may make a cached fix
                                // available at once, which avoids waiting for a new update.
                                Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                if (lastKnownLocation != null) {
                                    // Call for location verification immediately.
                                    locationUpdate = ScalarSynchronousSingle.create(lastKnownLocation);
                                } else {
                                    MobiLog.getLog().d(TAG, "No location available from FusedLocationAPI.");
                                    locationUpdate = requestLocationUpdate();
                                }

                                return locationUpdate.flatMap(new Func1<Location, Single<LOCATION_PERMISSION_STATUS>>() {
                                    @Override
                                    public Single<LOCATION_PERMISSION_STATUS> call(Location location) {
                                        return verifyLocation(location);
                                    }
                                });
                            }
                            // The user declined or the settings could not be fixed. This status
                            // leads to the alert with settings, retry and exit buttons.
                            return ScalarSynchronousSingle.create(LOCATION_PERMISSION_STATUS.LOCATION_SERVICES_NOT_ENABLED);
                        }
                    });
        } else {
            // Either a location is available or it may not be resolved with UI;
            // verify whatever was provided.
            locationStatus = verifyLocation(lastKnownLocation);
        }

        mLocationSubscription = locationStatus.observeOn(AndroidSchedulers.mainThread())
                .subscribe(statusSubscriber);
    }

    /**
     * The order of the checks matters. Null gives NO_LOCATION_AVAILABLE. Mock fixes are rejected
     * before the config override, so an override never hides a mock fix. The geofence is tested
     * before geocoding, so a fix inside a territory is permitted without a Geocoder call.
     */
    private Single<LOCATION_PERMISSION_STATUS> verifyLocation(final Location location) {

        if (location == null) {
            return ScalarSynchronousSingle.create(LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE);
        }

        if (isFromMockLocationProvider(location)) {
            MobiLog.getLog().d(TAG, "Location provided by a mock location provider.");
            logLocationEvent("mock", location.getLatitude(), location.getLongitude(),
                    getIsValidLocationStr("no", true));
            // Logged with the country "mock" and the label "no (M)".
            return ScalarSynchronousSingle.create(LOCATION_PERMISSION_STATUS.MOCK_LOCATION_SERVICE_ENABLED);
        }

        // When enabled in the client config, replace the acquired location with the configured coordinates.
        ClientConfigManager ccm = ClientConfigManager.getInstance();
        // The override writes the configured values into the given Location in place, so the
        // geofence, the geocoder and the logs all see the configured coordinates. Both values must
        // pass MobiUtil.isValid, or the real fix is kept.
        if (ccm.getBool("CONFIG_LOCATION")) {
            String latValue = ccm.getString("CONFIG_LOCATION_LATITUDE");
            String longitudeValue = ccm.getString("CONFIG_LOCATION_LONGITUDE");
            if (MobiUtil.isValid(latValue) && MobiUtil.isValid(longitudeValue)) {
                MobiLog.getLog().d(TAG, "CONFIG_LOCATION on. Use Lat/long from ClientConfig used.");
                location.setLatitude(Double.valueOf(latValue));
                location.setLongitude(Double.valueOf(longitudeValue));
            }
        }

        // Switches to the io scheduler before the territory polygons are loaded and the Geocoder
        // is called. Both run inside the Singles below.
        return ScalarSynchronousSingle.create(location)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Location, Single<? extends Boolean>>() {
                    // Determine if the acquired location is within a geo fence.
                    @Override
                    public Single<? extends Boolean> call(Location location) {
                        return isWithinGeoFence(location);
                    }
                })
                .flatMap(new Func1<Boolean, Single<LOCATION_PERMISSION_STATUS>>() {
                    // If outside the geo fence, make the full location check.
                    @Override
                    public Single<LOCATION_PERMISSION_STATUS> call(Boolean isWithinGeoFence) {
                        MobiLog.getLog().i(TAG, "isInsideMapPolygon (GeoFence): {}", isWithinGeoFence);

                        // Inside a territory counts as permitted at once. Unlike the country path,
                        // nothing is written to the CURRENT_LOCATION setting.
                        if (isWithinGeoFence) {
                            return ScalarSynchronousSingle.create(LOCATION_PERMISSION_STATUS.PERMITTED);
                        } else {
                            // First determine the address.
                            return getCurrentAddress(location).flatMap(new Func1<CurrentLocation, Single<? extends LOCATION_PERMISSION_STATUS>>() {
                                @Override
                                public Single<? extends LOCATION_PERMISSION_STATUS> call(CurrentLocation currentLocation) {
                                    // Then verify if it is within a permitted country.
                                    return isWithinPermittedCountries(currentLocation);
                                }
                            });
                        }
                    }
                });
    }

    private Single<Boolean> isWithinGeoFence(final Location location) {
        // Runs on subscription, so the polygon test happens on the io thread. A hit also records a
        // CurrentLocation with empty address fields and QUERY_SUCCESS as the current location.
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {
                if (isInsideMapPolygon(location.getLatitude(), location.getLongitude())) {
                    logLocationEvent("geofence", location.getLatitude(), location.getLongitude(),
                            getIsValidLocationStr("yes", isFromMockLocationProvider(location)));
                    CurrentLocation currentInfo = new CurrentLocation("", "", new CountryInformation(), LOCATION_PERMISSION_STATUS.QUERY_SUCCESS, location.getLatitude(), location.getLongitude()
                            , isFromMockLocationProvider(location));
                    setCurrentLocation(currentInfo);
                    singleSubscriber.onSuccess(true);
                } else {
                    singleSubscriber.onSuccess(false);
                }
            }
        });
    }

    /**
     * A failed geocode status such as NO_ADDRESS_FOUND is passed through unchanged. Only
     * QUERY_SUCCESS goes on to the permitted-country comparison.
     */
    private Single<LOCATION_PERMISSION_STATUS> isWithinPermittedCountries(final CurrentLocation location) {
        return Single.create(new Single.OnSubscribe<LOCATION_PERMISSION_STATUS>() {
            @Override
            public void call(SingleSubscriber<? super LOCATION_PERMISSION_STATUS> singleSubscriber) {
                // If there was an issue acquiring the address, return status directly.
                if (location.queryStatus.status != LOCATION_PERMISSION_STATUS.QUERY_SUCCESS) {
                    singleSubscriber.onSuccess(location.queryStatus.status);
                } else {
                    // Otherwise check the address against the permitted list.
                    singleSubscriber.onSuccess(isCurrentLocationPermitted(location));
                }
            }
        });
    }

    /**
     * Wraps getGeoCoderAddress so geocoding waits until subscription and runs on the io thread
     * chosen upstream.
     */
    private Single<CurrentLocation> getCurrentAddress(final Location location) {
        return Single.create(new Single.OnSubscribe<CurrentLocation>() {
            @Override
            public void call(SingleSubscriber<? super CurrentLocation> singleSubscriber) {
                singleSubscriber.onSuccess(getGeoCoderAddress(location));
            }
        });
    }

    /**
     * Asks Play Services whether the settings fit a one-update, low-power request. SUCCESS gives
     * true. RESOLUTION_REQUIRED shows the system dialog and waits for a broadcast. Any other
     * status gives false without a dialog.
     */
    private Single<Boolean> requestLocationSettings() {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(final SingleSubscriber<? super Boolean> singleSubscriber) {

                LocationRequest locationRequest = new LocationRequest()
                        .setNumUpdates(1)
                        .setPriority(LocationRequest.PRIORITY_LOW_POWER);

                LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                        .setAlwaysShow(true)
                        .build();
                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient, locationSettingsRequest);

                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        MobiLog.getLog().d(TAG, "Location Settings Result: {}", result);
                        final Status status = result.getStatus();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                // All location settings are satisfied.
                                MobiLog.getLog().d(TAG, "All location settings are satisfied.");
                                singleSubscriber.onSuccess(true);
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied, but this can be fixed by showing
                                // the user a dialog.
                                MobiLog.getLog().d(TAG, "Location settings are not satisfied. Show the user a dialog to change location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult(); the outcome
                                    // arrives through a local broadcast.
                                    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            MobiLog.getLog().d(TAG, "Received Location Settings Updated Status Code.");
                                            // The extra key is the same string as the action the
                                            // receiver is registered for.
                                            int statusCode = (intent != null) ? intent.getIntExtra("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE", Activity.RESULT_CANCELED) : Activity.RESULT_CANCELED;
                                            boolean status = statusCode == Activity.RESULT_OK;
                                            singleSubscriber.onSuccess(status);
                                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
                                        }
                                    };
                                    // Needs the activity from mActivity, since the dialog is
                                    // started from it.
                                    status.startResolutionForResult(mActivity.get(), REQUEST_CHECK_LOCATION_SETTINGS);
                                    LocalBroadcastManager.getInstance(mContext).registerReceiver(statusReceiver, new IntentFilter
                                            ("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE"));
                                } catch (IntentSender.SendIntentException e) {
                                    MobiLog.getLog().d(TAG, "PendingIntent unable to execute request.");
                                    // If the dialog could not be started, the result counts as not
                                    // enabled, which ends in LOCATION_SERVICES_NOT_ENABLED.
                                    singleSubscriber.onSuccess(false);
                                }
                                break;
                            default:
                                // Location settings are not satisfied.
                                // However, we have no way to fix the settings so we won't show the dialog.
                                MobiLog.getLog().d(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                                singleSubscriber.onSuccess(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Makes one low-power request and emits the first fix delivered to the listener. Nothing else
     * ends this Single, so the chain waits until a fix arrives.
     */
    private Single<Location> requestLocationUpdate() {
        return Single.create(new Single.OnSubscribe<Location>() {
            @Override
            public void call(final SingleSubscriber<? super Location> singleSubscriber) {
                // Active request for an updated location.
                MobiLog.getLog().d(TAG, "Requesting an updated location...");

                LocationRequest locationRequest = new LocationRequest()
                        .setNumUpdates(1)
                        .setPriority(LocationRequest.PRIORITY_LOW_POWER);

                LocationListener locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(final Location location) {
                        MobiLog.getLog().d(TAG, "Acquired an updated location: {}", location);
                        singleSubscriber.onSuccess(location);
                    }
                };

                startLocationUpdates(locationRequest, locationListener);
            }
        });
    }

    /**
     * The final consumer, run on the main thread. PERMITTED succeeds. Any other status shows an
     * alert when the activity is still alive and the caller accepts UI, and fails silently
     * otherwise. An error anywhere in the chain also fails.
     */
    private SingleSubscriber<LOCATION_PERMISSION_STATUS> createLocationStatusSubscriber() {
        return new SingleSubscriber<LOCATION_PERMISSION_STATUS>() {

            @Override
            public void onSuccess(final LOCATION_PERMISSION_STATUS status) {
                MobiLog.getLog().d(TAG, "checkLocation onCallback: {}", status.name());

                final Activity activity = mActivity.get();
                if (status == LOCATION_PERMISSION_STATUS.PERMITTED) {
                    mLocationCheckCallback.onSuccess();
                } else if (activity != null && mLocationCheckCallback.shouldResolveWithUI()) {
                    final Resources res = activity.getResources();
                    String title = res.getString(R.string.location_error_title);
                    String message = null;
                    int neutralButton = -1;
                    int negativeButton = -1;
                    int positiveButton = -1;

                    // Only the recoverable group gets buttons: exit as positive, settings as
                    // negative and check again as neutral. Not permitted, mock and all other
                    // statuses leave all three button ids at -1.
                    switch (status) {
                        case NOT_PERMITTED:
                            title = res.getString(R.string.location_outside_error_title);
                            message = res.getString(R.string.location_no_permission_error_message);
                            break;
                        case MOCK_LOCATION_SERVICE_ENABLED:
                            title = res.getString(R.string.location_mock_error_title);
                            message = res.getString(R.string.location_mock_error_message);
                            break;
                        case LOCATION_SERVICES_NOT_ENABLED:
                            // Fall through
                        case UNABLE_TO_GET_LOCATION_SERVICES:
                            // Fall through
                        case NO_GEO_CODER_AVAILABLE:
                            // Fall through
                        case NO_LOCATION_AVAILABLE:
                            // Fall through
                        case NO_RESOLUTION:
                            // Fall through
                        case NO_ADDRESS_FOUND:
                            // Fall through
                        case ILLEGAL_ARGUMENT_EXCEPTION:
                            // Fall through
                        case UNKNOWN:
                            message = res.getString(R.string.location_disabled_error_message);
                            negativeButton = R.string.location_error_settings_button;
                            neutralButton = R.string.location_error_check_again_button;
                            positiveButton = R.string.location_error_exit_button;
                            break;
                        default:
                            // Any status without its own case, such as QUERY_SUCCESS or
                            // CONNECTION_FAILED, is shown by its enum name.
                            message = "Error Code:" + status;
                            break;
                    }

                    new Alert.Builder()
                            .title(title)
                            .message(message)
                            .buttons(positiveButton, neutralButton, negativeButton)
                            .isCancelable(true)
                            .buttonListener(new AbstractAlert.ButtonListener() {
                                @Override
                                public void onDialogButtonClicked(int which) {
                                    // Positive (exit) fails the check. Negative fails the check
                                    // and then opens the system location settings. Any other
                                    // button starts a new attempt with the same wrapper and
                                    // activity, so the caller still gets a single answer later.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        mLocationCheckCallback.onFailure();
                                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        mLocationCheckCallback.onFailure();
                                        Flow.goToExternal(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                    } else {
                                        acquireAndVerifyLocation();
                                    }
                                }
                            })
                            .onFailedToShowCallback(new AbstractAlert.FailedToShowCallback() {
                                @Override
                                public void onFailedToShow() {
                                    // In case the popup wasn't shown, call back with failure.
                                    mLocationCheckCallback.onFailure();
                                }
                            })
                            .onCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            mLocationCheckCallback.onFailure();
                                        }
                                    }
                            )
                            .onShowListener(new AbstractAlert.OnShowListener() {
                                @Override
                                public void onShow(Dialog dialog) {
                                    // Screen views are logged only for the regional block and mock
                                    // location alerts.
                                    switch (status) {
                                        case NOT_PERMITTED: {
                                            Analytics.logScreenView("OBE/Regional Block");
                                            break;
                                        }
                                        case MOCK_LOCATION_SERVICE_ENABLED: {
                                            Analytics.logScreenView("OBE/Mock Location");
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            })
                            .show(activity);
                } else {
                    // No activity is left, or the caller rejects UI, so the check fails without
                    // showing anything.
                    mLocationCheckCallback.onFailure();
                }
            }

            @Override
            public void onError(Throwable error) {
                MobiLog.getLog().e(TAG, "Location Status Subscriber received error: {}", error);
                // Errors thrown inside the chain, for example while geocoding on the io thread,
                // end the check with failure.
                mLocationCheckCallback.onFailure();
            }
        };
    }

    /**
     * Full-precision coordinates go to the log event context. Analytics gets strings rounded to
     * one decimal with no trailing zero: 51.5074 gives "51.5" and 40.0 gives "40".
     */
    private void logLocationEvent(String country, double latitude, double longitude, String valid) {
        DecimalFormat fourSig = new DecimalFormat("#.#");
        String lat = fourSig.format(latitude);
        String lon = fourSig.format(longitude);
        MobiLog.getLog().getEventContext().setLocationInfo(latitude, longitude);
        Analytics.fillLocationInfo(country, valid, lat, lon);
        Analytics.logLocationEvent();
    }

    @Override
    public void onConnected(Bundle bundle) {
        MobiLog.getLog().d(TAG, "Google API client onConnected().");
        // Starts the check for whichever wrapper is pending when the connection completes.
        acquireAndVerifyLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; no status is delivered to the pending callback here.
        MobiLog.getLog().d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        MobiLog.getLog().d(TAG, "Location services onConnectionFailed() ErrorCode: {}",
                connectionResult.getErrorCode());
        Analytics.logLocationError("location error", mContext.getString(R.string
                .disconnected_location_error));
        // Could not connect to Google Play Services.
        MobiLog.getLog().d(TAG, "Google API connection failed..");
        int resultCode = connectionResult.getErrorCode();
        if (resultCode == ConnectionResult.SERVICE_MISSING ||
                resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                resultCode == ConnectionResult.SERVICE_DISABLED) {
            // Google Play Services could not be found or is disabled.  Show the user a dialog displaying this error.
            MobiLog.getLog().d(TAG, "Google Play Service ERROR: {}");
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(),
                    mActivity.get(), REQUEST_CHECK_LOCATION_PERMISSION);
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
        // First call back to release any resources and then disconnect
        // to make sure that no more location services callbacks will be invoked.
        if (mLocationCheckCallback != null) {
            mLocationCheckCallback.onFailure();
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Null until a check has accepted a location through the geofence or a permitted country.
     */
    public CurrentLocation getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Ignores null, so an earlier accepted location is kept.
     */
    private void setCurrentLocation(CurrentLocation mCurrentLocation) {
        if (mCurrentLocation != null) {
            this.mCurrentLocation = mCurrentLocation;
        }
    }

    /**
     * shouldResolveWithUI is read both when choosing the settings dialog flow and when deciding
     * whether to show an error alert; returning false makes failures silent.
     */
    public interface LocationCheckCallback {
        void onSuccess();

        void onFailure();

        // Specify whether or not the callback (implementer) should use any UI elements.
        boolean shouldResolveWithUI();
    }
}
