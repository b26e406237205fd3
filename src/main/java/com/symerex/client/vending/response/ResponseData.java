/*
 * Mutable holder for a response's type string and expiration time, filled through setters and read
 * back through getters.
 */
package com.symerex.client.vending.response;

public class ResponseData {

    private String responseType;
    /**
     * Stays 0 until setExpirationTime is called, so readers see 0 when no time was set.
     */
    private long expirationTime = 0;

    public void setResponseType( String responseType ) {
        this.responseType = responseType;
    }

    public void setExpirationTime( long expirationTime ) {
        this.expirationTime = expirationTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public String getResponseType() {
        return responseType;
    }
}
