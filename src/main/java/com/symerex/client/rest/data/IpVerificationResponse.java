package com.symerex.client.rest.data;

/**
 * Answer of the IP verification call; no caller reads its fields.
 */
public class IpVerificationResponse {
}
