package com.symerex.client.connect.core.abtesting.clientconfig;

import com.symerex.client.connect.core.abtesting.ExperimentDescriptor;
import com.symerex.client.connect.core.abtesting.ExperimentProvider;

/**
 * Implementation of an active Client Config experiment. An active experiment in this implementation
 * will have a user already assigned to it.
 */
public class CCActiveExperiment implements ExperimentProvider.Experiment
{
    private final CCExpDescriptor mDescriptor;

    protected CCActiveExperiment(CCExpDescriptor descriptor) {
        // The descriptor is held as given and returned unchanged by getDescriptor.
        mDescriptor = descriptor;
    }

    @Override
    public void run(ExperimentProvider.ControlVariant controlCodeBlock, ExperimentProvider.Variant... variantCodeBlocks)
    {
        // Calling run on this type always throws, so callers must use only the descriptor.
        throw new RuntimeException("METHOD NOT IMPLEMENTED!");
    }

    @Override
    public ExperimentDescriptor getDescriptor()
    {
        return mDescriptor;
    }
}
