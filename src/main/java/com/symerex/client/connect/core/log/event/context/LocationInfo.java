/*
 * Holds location fields as strings, each "NA" until EventContext.setLocationInfo runs.
 */
package com.symerex.client.connect.core.log.event.context;

public class LocationInfo {

    public String LocationLatitude = "NA";
    public String LocationLongitude = "NA";
    public String LocationUpdatedTS = "NA";

}
