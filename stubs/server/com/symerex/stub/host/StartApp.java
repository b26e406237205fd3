/*
 * The start command's entry (not a test of the app): `mvn -q test -Dtest=StartApp [-Dstart.uri=URI]`
 * runs the host in Robolectric, which makes the Application of the manifest, and prints each screen
 * the app reaches; a URI given in start.uri is opened after start-up.
 */
package com.symerex.stub.host;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowEmbedPlayerWebView.class})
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
        AppHost host = new AppHost(System.out);
        host.launch();
        String uri = System.getProperty("start.uri");
        if (uri != null && uri.length() > 0) {
            host.open(uri);
        }
    }
}
