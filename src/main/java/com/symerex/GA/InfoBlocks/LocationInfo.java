/*
 * Records country and location as dimensions, and latitude and longitude as both dimension text
 * and parsed metrics.
 */
package com.symerex.GA.InfoBlocks;

public final class LocationInfo extends InfoBlockBase {

    public LocationInfo(final String country) {
        addDimension(103, country);
    }

    public final void setLocationCountry(final String country) {

        addDimension(103, country);
    }

    public final void setLocation(final String validLocation){
        addDimension(104, validLocation);
    }

    /**
     * Example: "12.5" gives dimension "12.5" and metric 12.5; "N/A" keeps its text but stores
     * metric 0.
     */
    public final void setLatitude(final String latitude) {

        addDimension(113, latitude);
        addMetric(22, latitude);
    }

    public final void setLongitude(final String longitude) {

        addDimension(114, longitude);
        addMetric(23, longitude);
    }

    /**
     * Returns null until setLocation has been called.
     */
    public final String getLocation(){
        return getDimension(104);
    }

    public final String getCountry(){
        return getDimension(103);
    }
}
