package com.symerex.client.rest.data;

/**
 * Series recordings of a profile; no caller reads its fields.
 */
public class SeriesRecordingsResponse {
}
