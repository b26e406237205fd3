/*
 * Maps network kinds to the label strings returned by getValue, some joining a family and a
 * technology such as GSM/HSPA; UNKNOWN's label is empty.
 */
package com.symerex.client.util;

public enum GANetworkType {
    LTE("LTE"),
    GSM("GSM"),
    GPRS("GSM/GPRS"),
    UMTS("GSM/UMTS"),
    HSPA("GSM/HSPA"),
    CDMA("CDMA"),
    _1XRTT("CDMA/1XRTT"),
    EVDO("CDMA/EVDO"),
    _1XEVDO("1XEVDO"),
    DORA("CDMA/DORA"),
    WIMAX("WIMAX"),
    WIFI("WIFI"),
    LOCAL("LOCAL"),
    UNKNOWN("");

    private final String mGANetworkType;

    GANetworkType(final String type) {
        mGANetworkType = type;
    }

    public final String getValue() {
        return mGANetworkType;
    }
}
