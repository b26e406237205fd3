package com.symerex.client.connect.core.abtesting;

import java.util.Map;

/**
 * A read only data holder of pertinent A/B test information
 */
public interface ExperimentDescriptor
{
    /**
     * @return A map of key value pairs relating to the experiment being run. The keys are
     * unique names identifying dynamic variables, and the values are the payload.
     */
    Map<String,String> getDynamicVariables();
    /**
     * @return A unique string describing the experiment and the variant in the form
     * $EXP_ID-$VARIANT_ID. This information should be logged to Analytics (under Custom Dimension #2)
     */
    String getExperimentLogId();
    /**
     * @return An unique identifier for the experiment being run. Not to be confused
     * with log_id which is unique to the user's variant But this identifier should be logged
     * to Analytics when an experiment is no longer running.
     */
    String getExperimentId();
    /**
     * @return An unique identifier for a control group of an experiment. Every experiment should have
     * a control group and this references a property of a variant so that Analytics can include the
     * mention of Control Group experiment and special handling can occur in the logging
     */
    String getVariantLogId();
    /**
     * @return The name of the last goal achieved by the user
     */
    String getGoalName();
}
