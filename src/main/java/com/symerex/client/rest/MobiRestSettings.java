/*
 * Immutable holder for the server address, the carrier/product/version path string and the
 * optional PTP proxy settings that MobiRestConnector reads when building URLs, interceptors and
 * clients.
 */
package com.symerex.client.rest;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Set;

/**
 * Defines a class to encapsulate server/application related info
 */
public class MobiRestSettings {

    private final String mProtocol;
    private final String mHost;
    private final int mPort;
    /**
     * Always carrier, product and version joined with "/"; a null part would appear as "null".
     */
    private final String mCarrierProductVersion;
    private final Proxy mPtpProxy;
    private final Set<String> mPtpHeaders;

    public MobiRestSettings(String protocol, String host, int port, String carrier, String product, String version) {
        // Passing a null ptpHost disables PTP, so proxy and headers both end up null.
        this(protocol, host, port, carrier, product, version, null, 0, null);
    }

    public MobiRestSettings(String protocol, String host, int port) {
        this(protocol, host, port, "", "", "");
    }

    public MobiRestSettings(String protocol, String host, int port, String carrier, String product, String version, String ptpHost, int ptpPort, Set<String> ptpHeaders) {
        mProtocol = protocol;
        mHost = host;
        mPort = port;
        // For example "c", "p" and "1.0" give "c/p/1.0".
        mCarrierProductVersion = carrier + "/" + product + "/" + version;
        // When ptpHost is null, ptpPort and ptpHeaders are ignored and both PTP fields stay null.
        if (ptpHost != null) {
            // Builds an HTTP proxy; the InetSocketAddress constructor tries to resolve the host
            // name and rejects a port outside 0 to 65535.
            mPtpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ptpHost, ptpPort));
            mPtpHeaders = ptpHeaders;
        } else {
            mPtpProxy = null;
            mPtpHeaders = null;
        }
    }

    public String getProtocol() {
        return mProtocol;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public String getCarrierProductVersion() {
        return mCarrierProductVersion;
    }

    public Set<String> getPtpHeaders() {
        return mPtpHeaders;
    }

    public Proxy getPtpProxy() {
        return mPtpProxy;
    }
}
