/*
 * The start command's entry (not a test of the app): `mvn -q test -Dtest=StartApp [-Dstart.uri=URI]`
 * runs the host in Robolectric, which makes the Application of the manifest, and prints each screen
 * the app reaches; a URI given in start.uri is opened after start-up. The device is the tests' device
 * (the whole host of this package); device.line gives it a SIM of that line, and device.location
 * ("latitude,longitude") places it there for Play services' location too.
 */
package com.symerex.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * Runs as a JUnit test only to get Robolectric's application and these shadows. The backend starts
 * once for the class, the SIM and place are set from system properties, then the host launches the
 * app and opens start.uri when it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowEmbedPlayerWebView.class, ShadowAccountService.class,
        PlayServicesLocation.ClientBuilder.class, PlayServicesLocation.FusedLocation.class,
        PlayServicesLocation.PlaceGeocoder.class, ShadowNativeMemoryChunk.class})
public class StartApp {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void start() throws Exception {
        placeDevice();
        AppHost host = new AppHost(System.out);
        host.launch();
        String uri = System.getProperty("start.uri");
        if (uri != null && uri.length() > 0) {
            host.open(uri);
        }
    }

    /**
     * The device's SIM (its line number, and the Android id of the phone, as the tests' phone has)
     * and its place. This machine has no map: the geocoder names the device's own country, that of
     * its locale, for the place.
     */
    private static void placeDevice() {
        Application app = RuntimeEnvironment.getApplication();
        String line = System.getProperty("device.line");
        if (line != null && !line.isEmpty()) {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(line);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-" + line);
        }
        String location = System.getProperty("device.location");
        if (location != null && !location.trim().isEmpty()) {
            String[] parts = location.split(",");
            Locale country = Locale.getDefault();
            PlayServicesLocation.place(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    country.getCountry(), country.getDisplayCountry(Locale.US));
        }
    }
}
