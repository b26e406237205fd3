package com.symerex.client.rest.data.sharedref;

/**
 * Reference to an asset of a search hit; no caller reads its fields.
 */
public class AssetRef {
}
