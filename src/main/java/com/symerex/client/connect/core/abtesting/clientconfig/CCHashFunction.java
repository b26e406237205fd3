package com.symerex.client.connect.core.abtesting.clientconfig;

import com.symerex.client.rest.data.ab.ExperimentData;

import java.util.UUID;

/**
 * Represents a hash function that will determine the index to the binned variant. A hash function
 * will determine which variant in the experiment the user should be allocated to. This function
 * is a black box that changes how a user is allocated to an experiment. The purpose of this interface
 * is to allow future enhancements to the algorithm that determines how the user gets allocated into
 * an experiment
 */
public interface CCHashFunction {
    /**
     * Evaluates a variant bin from the user's UUID and experiment.
     * @param abPlaysUUID the user's UUID
     * @param experiment the experiment to allocate the user in
     * @return index of the variant, or -1 for the control group
     */
    int hashToVariantIndex(UUID abPlaysUUID, ExperimentData experiment);
}
