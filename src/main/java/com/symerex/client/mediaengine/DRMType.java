/*
 * Four fixed values; UNENCRYPTED is the only one that names no protection.
 */
package com.symerex.client.mediaengine;

/**
 * DRM scheme found in a stream's manifest.
 */
public enum DRMType {
    UNENCRYPTED,
    MOBI,
    WIDEVINE,
    UNKNOWN
}
