/*
 * Screen-view holder; the experiment and variation ids default to zero.
 */
package com.symerex.client.connect.core.log.event.payload;

public class ScreenViewInfo {

    public String ScreenName = "";
    public long ExperimentID = 0;
    public long VariationID = 0;

}
