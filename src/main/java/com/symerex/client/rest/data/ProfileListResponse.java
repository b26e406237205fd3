package com.symerex.client.rest.data;

/**
 * Profiles of an account; no caller reads its fields.
 */
public class ProfileListResponse {
}
