/*
 * Runs VendingManager's related-offers request through MobiRestConnector services against a
 * loopback HTTP server that records every request URI and always returns the same JSON body. The
 * connector is given the server's host and port plus carrier, product and version values. The
 * vending manager is initialised with the connector's core and v2 services, and the Single it
 * returns is awaited on the test thread. The assertions check both the exact path and query sent
 * and the map built from the answer.
 */
package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.symerex.client.vending.VendingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The vending module's related-offers job, run on the services of a MobiRestConnector against a
 * local HTTP server: the request reaches the carrier/product/version path and the JSON answer
 * comes back as the related-offers model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MobiRestConnectorTest {

    @Test
    public void relatedOffersJobUsesCarrierProductVersionPathAndReadsTheJson() throws Exception {
        // Android's runtime sets the agent that the connector's clients send; the JVM does not.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        // The list is synchronized because the handler runs on the server's thread while the test
        // thread reads it.
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                // The answer lists related offers only for gold (silver, then bronze) and has no
                // entry for iron.
                byte[] body = ("{\"related_offers\":[{\"offer_id\":\"gold\",\"related_offer_details\":"
                        + "[{\"related_offer_id\":\"silver\"},{\"related_offer_id\":\"bronze\"}]}]}").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The carrier, product and version given here, samplecarrier, connect and 7.0,
            // reappear as path segments in the request.
            MobiRestConnector connector = new MobiRestConnector("http", server.getAddress().getHostString(),
                    server.getAddress().getPort(), "samplecarrier", "connect", "7.0");
            VendingManager vending = VendingManager.getInstance();
            // Each kind of services is passed twice, core services twice and v2 services twice,
            // followed by null and false.
            vending.init(context, connector.getCoreServices(context), connector.getCoreServices(context),
                    connector.getCoreV2Services(context), connector.getCoreV2Services(context), null, false);

            // toBlocking().value() blocks until the Single emits and rethrows its error if it
            // fails.
            Map<String, List<String>> related = vending.requestRelatedOffersSingle(Arrays.asList("gold", "iron"))
                    .toBlocking().value();

            // Exactly one request must arrive, with both ids joined by a plain comma in offer_ids.
            assertEquals(Collections.singletonList("/core/v5/offer/samplecarrier/connect/7.0/related_offers.json?offer_ids=gold,iron"),
                    requests);
            // The map is keyed by offer id and keeps the order of the related ids; iron is absent
            // because the answer had no entry for it.
            assertEquals(Collections.singletonMap("gold", Arrays.asList("silver", "bronze")), related);
        } finally {
            server.stop(0);
        }
    }
}
