/*
 * Checks that DongleConnector, registered as a receiver of Wi-Fi network-state broadcasts, posts
 * bus events for a connection it did not start and for a lost connection, and none for a
 * connection still in progress. The test registers the connector with the application and itself
 * with the Otto bus. It then sends three broadcasts (connected to Cafe, connecting to Home,
 * disconnected from Cafe) and expects exactly two events, in that order.
 */
package com.symerex.services.communication.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.squareup.otto.Subscribe;
import com.symerex.client.connect.Screens;
import com.symerex.client.connect.core.util.BusProvider;
import com.symerex.services.communication.wifi.otto.ConnectorEvents;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi connector (H11), registered for the Wi-Fi network broadcasts: it tells the bus about
 * connections that it did not ask for and about a connection that was lost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class HandsetConnectorTest {

    /**
     * Both subscriber methods append here, so the list keeps the order across the two event types.
     */
    private final List<Object> mEvents = new ArrayList<Object>();

    @Subscribe
    public void onConnected(ConnectorEvents.unspecifiedWifiConnectionEstablished event) {
        mEvents.add(event);
    }

    @Subscribe
    public void onConnect(ConnectorEvents.WifiConnect event) {
        mEvents.add(event);
    }

    /**
     * Builds the broadcast as the framework sends it: a NetworkInfo of type TYPE_WIFI, subtype 0,
     * marked available and in the given state, plus a WifiInfo named by ssid.
     */
    private static Intent networkState(NetworkInfo.State state, NetworkInfo.DetailedState detail, String ssid) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO,
                        ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wifi);
    }

    @Test
    public void networkChangesItDidNotAskForGoToTheBus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        DongleConnector connector = new DongleConnector();
        app.registerReceiver(connector, filter);
        BusProvider.getInstance().register(this);
        try {
            app.sendBroadcast(networkState(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED, "Cafe"));
            // A network that is still being joined is expected to post nothing; the count of two
            // below depends on this.
            app.sendBroadcast(networkState(NetworkInfo.State.CONNECTING, NetworkInfo.DetailedState.CONNECTING, "Home"));
            app.sendBroadcast(networkState(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED, "Cafe"));
            // Lets the posted work finish before the finally block unregisters the subscriber.
            Screens.idle(100);
        } finally {
            // Done in finally, so a failing broadcast leaves neither a subscriber on the shared
            // bus nor a receiver on the application for later tests.
            BusProvider.getInstance().unregister(this);
            app.unregisterReceiver(connector);
        }

        assertEquals(2, mEvents.size());
        // The broadcast set the name as Cafe without quotes; the event is expected to carry it in
        // double quotes.
        assertEquals("\"Cafe\"", ((ConnectorEvents.unspecifiedWifiConnectionEstablished) mEvents.get(0)).mSsid);
        ConnectorEvents.WifiConnect lost = (ConnectorEvents.WifiConnect) mEvents.get(1);
        // The lost-connection event carries no name, even though the broadcast named Cafe.
        assertNull(lost.mSsid);
        assertEquals(ConnectorEvents.WifiConnect.FailureReason.ESTABLISHED_CONNECTION_LOST, lost.mFailureReason);
    }
}
