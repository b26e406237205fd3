/*
 * Holds one variant of an experiment: its log and display identifiers plus a map of string
 * variables, each defaulting to empty.
 */
package com.symerex.client.rest.data.ab;

import java.util.Collections;
import java.util.Map;

public class VariantData {
    public String log_id = "";
    public String  display_name = "";
    public Map<String, String> dynamic_vars = Collections.emptyMap();

    public String toString() {
        return "display_name: " + this.display_name
            + " log_id: " + this.log_id
            + " dynamic_vars: " + this.dynamic_vars.toString();
    }
}
