/*
 * Exposes a blackout verdict, message and location through getters over package-private fields.
 */
package com.symerex.client.rest.data;

public class BlackoutResponse {

    Boolean allowed = DefaultConstants.BOOLEAN_VALUE;
    String message = DefaultConstants.STRING_VALUE;
    /**
     * Starts as a new empty object, so getLocation never returns null on a fresh instance.
     */
    LocationResponse location = new LocationResponse();

    /**
     * Returns the boxed flag, which is false by default.
     */
    public Boolean isAllowed() {
        return allowed;
    }

    public String getMessage() {
        return message;
    }

    public LocationResponse getLocation() {
        return location;
    }
}
