/*
 * Pairs the start-session request and response; both start out non-null, so callers can fill
 * request fields directly.
 */
package com.symerex.client.connect.core.media.localnow.data;

public class AppExtStartSession {
    public StartSessionRequest request = new StartSessionRequest();
    public StartSessionResponse response = new StartSessionResponse();
}
