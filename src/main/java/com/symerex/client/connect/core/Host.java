/*
 * Fixed service identity fields (carrier, product, version, and the plain and secure host names),
 * read elsewhere as static constants.
 */
package com.symerex.client.connect.core;

public class Host
{
    // MSP 7 Service information
    public static final String CARRIER = "uscellular";
    public static final String PRODUCT = "connect";
    public static final String VERSION = "7.0";
    public static final String HOST = "data-prod.example";
    public static final String SECURE_HOST = "auth-prod.example";

}
