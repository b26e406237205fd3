/*
 * A plain mutable holder filled in by the location lookup. Every field except the mock flag is
 * public and is written directly.
 */
package com.symerex.client.connect.core.location.data;

import com.symerex.client.connect.core.location.LocationChecker;

/**
 * Result of one location lookup: the address found, its country, the coordinates and whether a
 * mock provider gave them. A new instance has no country and the UNKNOWN status.
 */
public class CurrentLocation {

    /**
     * Empty rather than null by default; the full constructor may still store null.
     */
    public String address = "";
    public String postalCode = "";
    public CountryInformation country;
    public QueryStatus queryStatus = new QueryStatus();
    public double latitude;
    public double longitude;
    /**
     * Private with no setter, so only the full constructor can set it; the empty constructor
     * leaves it false.
     */
    private boolean mockLocationStatus;

    /**
     * Status of the lookup, with the error message when it failed.
     */
    public static class QueryStatus {
        public LocationChecker.LOCATION_PERMISSION_STATUS status =
                LocationChecker.LOCATION_PERMISSION_STATUS.UNKNOWN;
        /**
         * Null unless the code that fills in a failed lookup sets it; neither constructor sets it.
         */
        public String errorMessage;
    }

    public CurrentLocation() {
    }

    public CurrentLocation(String address, String postalCode, CountryInformation country,
                           LocationChecker.LOCATION_PERMISSION_STATUS status, double latitude,
                           double longitude, boolean mockLocationStatus) {
        this.address = address;
        this.postalCode = postalCode;
        this.country = country;
        // Writes into the QueryStatus created by the field initializer, so queryStatus is never
        // null and its error message stays null.
        this.queryStatus.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.mockLocationStatus = mockLocationStatus;
    }

    /**
     * @return true when the coordinates came from a mock location provider
     */
    public boolean getMockLocationStatus() {
        return mockLocationStatus;
    }
}
