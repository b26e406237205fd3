/*
 * A plain data holder with public fields and no checks; either field may be null.
 */
package com.symerex.client.connect.core.location.data;

/**
 * A country as a two-letter code and a display name; field names are the JSON keys.
 */
public class CountryInformation {

    public String countryCode;
    public String countryName;

    /**
     * The empty constructor lets a reflective JSON parser create instances.
     */
    public CountryInformation() {
    }

    public CountryInformation(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
    }
}
