/*
 * Maps coarse connection categories to label strings through getValue; _2G is labelled EDGE rather
 * than 2G.
 */
package com.symerex.client.util;

public enum NetworkType {
    STB("STB"),
    WIFI("WIFI"),
    LTE("LTE"),
    _3G("3G"),
    _2G("EDGE"),
    UNKNOWN("UNKNOWN");

    private final String mNetworkType;

    NetworkType(final String type) {
        mNetworkType = type;
    }

    public final String getValue() {
        return mNetworkType;
    }
}
