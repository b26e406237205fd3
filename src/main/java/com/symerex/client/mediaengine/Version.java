/*
 * Exposes the media engine version string as a public static field.
 */
package com.symerex.client.mediaengine;

public class Version {

    public static String MEDIA_ENGINE_VERSION = "3.3.11";
}
