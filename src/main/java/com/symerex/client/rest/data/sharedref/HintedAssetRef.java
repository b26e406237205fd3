/*
 * Extends AssetRef with a start and end time, a channel id and a recording flag; unset fields take
 * the shared DefaultConstants values.
 */
package com.symerex.client.rest.data.sharedref;

import com.symerex.client.rest.data.DefaultConstants;

public class HintedAssetRef extends AssetRef {
    public Long start_time = DefaultConstants.LONG_VALUE;
    public Long end_time = DefaultConstants.LONG_VALUE;
    public String channel_id = "";
    public Boolean is_recording_enabled = DefaultConstants.BOOLEAN_VALUE;
}
