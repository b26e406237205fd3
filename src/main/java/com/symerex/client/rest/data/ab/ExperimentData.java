/*
 * Holds one experiment's settings and its variants as public fields whose defaults are empty
 * values rather than null.
 */
package com.symerex.client.rest.data.ab;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExperimentData {
    public String id = "";
    public String  log_id = "";
    public int ga_cd_index = -1;
    public String display_name = "";
    public int distribution = 0;
    public Map<String, String> prereqs = Collections.emptyMap();
    public List<VariantData> variants = Collections.emptyList();

    /**
     * Summarizes the experiment for logging; prereqs and ga_cd_index are left out, and variants
     * appear only as a count.
     */
    public String toString() {
        return "id: " + this.id
            + " log_id: " + this.log_id
            + " display_name: " + this.display_name
            + " variant count: " + variants.size()
            + " distribution: " + this.distribution;
    }
}
