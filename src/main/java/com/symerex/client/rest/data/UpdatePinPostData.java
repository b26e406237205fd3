package com.symerex.client.rest.data;

/**
 * Body of the account PIN update; no caller builds one yet.
 */
public class UpdatePinPostData {
}
