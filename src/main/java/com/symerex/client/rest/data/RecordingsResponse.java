package com.symerex.client.rest.data;

/**
 * Recordings (or catch-up details) of a profile; no caller reads its fields.
 */
public class RecordingsResponse {
}
