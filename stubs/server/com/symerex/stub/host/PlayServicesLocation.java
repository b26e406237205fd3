/*
 * The start's host (not the app): Google Play services' location on a device that has them, which
 * Robolectric lacks. A GoogleApiClient for LocationServices.API connects at once, the fused
 * location provider reports the place where the host put the device, and the platform geocoder
 * names that place's country. Use: @Config(shadows = {PlayServicesLocation.ClientBuilder.class,
 * PlayServicesLocation.FusedLocation.class, PlayServicesLocation.PlaceGeocoder.class}) and
 * PlayServicesLocation.place(...) before the app checks the location.
 */
package com.symerex.stub.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class PlayServicesLocation {

    private static Location sLocation;
    private static Address sAddress;

    private PlayServicesLocation() {
    }

    /** Puts the device at a place: its fix, and the country that the geocoder names for it. */
    public static void place(double latitude, double longitude, String countryCode, String countryName) {
        sLocation = new Location("fused");
        sLocation.setLatitude(latitude);
        sLocation.setLongitude(longitude);
        sLocation.setTime(System.currentTimeMillis());
        sAddress = new Address(Locale.US);
        sAddress.setLatitude(latitude);
        sAddress.setLongitude(longitude);
        sAddress.setCountryCode(countryCode);
        sAddress.setCountryName(countryName);
        sAddress.setAddressLine(0, countryName);
    }

    /** A client builder: one for LocationServices.API gives a client that connects at once. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ClientBuilder {
        @RealObject
        private GoogleApiClient.Builder mReal;
        private final List<GoogleApiClient.ConnectionCallbacks> mCallbacks = new ArrayList<GoogleApiClient.ConnectionCallbacks>();
        private boolean mLocation;

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return reflector(BuilderReflector.class, mReal).addConnectionCallbacks(callbacks);
        }

        @Implementation
        protected GoogleApiClient.Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            if (api == LocationServices.API) {
                mLocation = true;
                return mReal;
            }
            return reflector(BuilderReflector.class, mReal).addApi(api);
        }

        @Implementation
        protected GoogleApiClient build() {
            return mLocation ? new LocationClient(mCallbacks) : reflector(BuilderReflector.class, mReal).build();
        }
    }

    @ForType(GoogleApiClient.Builder.class)
    interface BuilderReflector {
        @Direct
        GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callbacks);

        @Direct
        GoogleApiClient.Builder addApi(Api api);

        @Direct
        GoogleApiClient build();
    }

    /** The fused location provider: the device's fix, delivered at once to an update request. */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class FusedLocation {
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return sLocation == null ? null : new Location(sLocation);
        }

        /**
         * Only one fix is delivered, once, whatever the request's interval or priority; the real
         * fused provider keeps calling the listener at the requested interval until its updates
         * are removed.
         */
        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                final LocationListener listener) {
            if (sLocation != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocationChanged(new Location(sLocation));
                    }
                });
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        /**
         * The listener is ignored here, so a fix that requestLocationUpdates has already posted
         * still reaches it after removal; the real provider stops calling a removed listener.
         */
        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /** The platform geocoder: it names the country of the place where the device is. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Always true here, whatever the device; the platform's Geocoder.isPresent is false where
         * no geocoding backend is installed.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * maxResults is ignored, and only the exact coordinates given to place() yield an address;
         * the platform geocoder looks up addresses near any point and returns up to maxResults of
         * them.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return sAddress != null && sAddress.getLatitude() == latitude && sAddress.getLongitude() == longitude
                    ? Collections.singletonList(sAddress) : Collections.<Address>emptyList();
        }
    }

    /** A connection to the location service: it connects at once and tells its callbacks so. */
    private static final class LocationClient extends GoogleApiClient {
        private final List<ConnectionCallbacks> mCallbacks;
        private boolean mConnected;

        LocationClient(List<ConnectionCallbacks> callbacks) {
            mCallbacks = new ArrayList<ConnectionCallbacks>(callbacks);
        }

        /**
         * The client counts as connected as soon as connect() returns, and its callbacks run later
         * on the main looper; the real client is still connecting until that callback, whereas
         * isConnecting here is false throughout.
         */
        @Override
        public void connect() {
            mConnected = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) {
                        callbacks.onConnected(new Bundle());
                    }
                }
            });
        }

        @Override
        public ConnectionResult blockingConnect() {
            mConnected = true;
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public void disconnect() {
            mConnected = false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return mConnected && api == LocationServices.API;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return mConnected ? ConnectionResult.RESULT_SUCCESS : new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            reconnect();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
            return mCallbacks.contains(callbacks);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.remove(callbacks);
        }

        /**
         * Failure listeners are neither kept nor called here, and
         * isConnectionFailedListenerRegistered answers false for any listener; the real client
         * keeps them and calls them when a connection fails.
         */
        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
