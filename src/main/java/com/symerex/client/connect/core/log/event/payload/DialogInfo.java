/*
 * Plain holder for dialog data; response values sit in a mutable map, and the numeric fields
 * default to zero.
 */
package com.symerex.client.connect.core.log.event.payload;

import java.util.HashMap;
import java.util.Map;

public class DialogInfo {

    public String DialogName = "";
    public Map<String, String> DialogResponseKVC = new HashMap<>();
    public long DialogDuration = 0;
    public long ExperimentID = 0;
    public long VariationID = 0;

}
