/*
 * Declares five fixed string keys as public constants, so that code referring to them shares one
 * spelling of each.
 */
package com.symerex.client.connect.core.secondscreen;

public class RemotePlaybackConstants
{
    public static final String SKU_ID = "skuID";
    public static final String REF_ID = "refID";
    public static final String ASPECT_RATIO = "aspectRatio";
    public static final String THUMBNAIL_ID = "thumbnailID";
    public static final String ID = "id";
}
