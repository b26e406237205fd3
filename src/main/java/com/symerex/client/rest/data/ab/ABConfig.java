/*
 * Holds the A/B configuration that a JSON answer is read into. Both defaults are shared immutable
 * empty collections, so code must replace them rather than add to them.
 */
package com.symerex.client.rest.data.ab;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A/B test configuration: the running experiments and the variable values already decided.
 * Both default to empty, so a response that leaves one out reads as having none.
 */
public class ABConfig {
    public List<ExperimentData> experiments = Collections.emptyList();
    public Map<String, String> winners = Collections.emptyMap();
}
