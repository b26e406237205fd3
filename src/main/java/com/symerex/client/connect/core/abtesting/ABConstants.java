package com.symerex.client.connect.core.abtesting;

/**
 * Constants to be used to communicate with the server and for hashing according to different hashing functions
 */
public class ABConstants
{
    /***
     * Prefix for pricing variants in experiment config from server. everything after "offer_id_" is expected to be the offer id
     */
    public static final String PRICING_VAR_PREFIX = "offer_id_";
    /***
     * Keyword representing the control group
     */
    public static final String CONTROL_VARIANT_LOGGING_ID = "C";

    /**
     * Same value as PRICING_VAR_PREFIX, so keys matching this constant and keys detected as
     * pricing variables always agree.
     */
    public static final String EXPERIMENT_OFFER_ID = PRICING_VAR_PREFIX;
}
