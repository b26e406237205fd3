/*
 * Pairs a heartbeat request with the server's reply, which is kept as a plain string.
 */
package com.symerex.client.connect.core.media.localnow.data;

public class AppExtSessionStateResponse {
    public HeartbeatRequest request = new HeartbeatRequest();
    public String response = "";
}
