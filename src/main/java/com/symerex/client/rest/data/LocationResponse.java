package com.symerex.client.rest.data;

/**
 * Location block of a blackout answer; no caller reads its fields.
 */
public class LocationResponse {
}
