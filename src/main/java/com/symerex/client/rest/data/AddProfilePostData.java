package com.symerex.client.rest.data;

/**
 * Body of the add-profile call; no caller builds one yet.
 */
public class AddProfilePostData {
}
