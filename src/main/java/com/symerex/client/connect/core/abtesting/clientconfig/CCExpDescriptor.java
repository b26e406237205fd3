/*
 * Adapts one server experiment and the variant the user was allocated to into the read-only
 * descriptor view. A null variant stands for the control group: it gives an empty variable map and
 * the control logging id. The goal name is always null.
 */
package com.symerex.client.connect.core.abtesting.clientconfig;

import com.symerex.client.connect.core.abtesting.ABConstants;
import com.symerex.client.connect.core.abtesting.ExperimentDescriptor;
import com.symerex.client.rest.data.ab.ExperimentData;
import com.symerex.client.rest.data.ab.VariantData;

import java.util.Collections;
import java.util.Map;

class CCExpDescriptor implements ExperimentDescriptor
{
    private final ExperimentData mExperiment;
    private final VariantData mVariant;

    protected CCExpDescriptor(ExperimentData experiment, VariantData variant) {
        mExperiment = experiment;
        mVariant = variant;
    }

    protected ExperimentData getExperimentData() {
        return mExperiment;
    }

    @Override
    public Map<String,String> getDynamicVariables()
    {
        return mVariant == null ? Collections.<String, String>emptyMap() : mVariant.dynamic_vars;
    }

    @Override
    public String getExperimentLogId()
    {
        return mExperiment.log_id;
    }

    @Override
    public String getExperimentId()
    {
        return mExperiment.id;
    }

    @Override
    public String getVariantLogId()
    {
        // With no variant, the provider's formatter logs this as the experiment log id followed by
        // "-C", for example "exp7-C".
        return mVariant == null ? ABConstants.CONTROL_VARIANT_LOGGING_ID : mVariant.log_id;
    }

    @Override
    public String getGoalName()
    {
        return null;
    }
}
