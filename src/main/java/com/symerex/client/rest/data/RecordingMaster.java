package com.symerex.client.rest.data;

/**
 * Single and series recordings of a profile together; no caller reads its fields.
 */
public class RecordingMaster {
}
