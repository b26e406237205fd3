package com.symerex.client.connect.core.abtesting.clientconfig;

import com.symerex.client.rest.data.ab.ExperimentData;

import java.util.UUID;

/**
 * Hashes the Experiment ID and user UUID, and then uses the remainder of
 * hashValue % 100 to determine the bucket for the user. The buckets are simply
 * distributed over the integers from 0-100
 *
 * For example with two variants, each with a 10% distribution.
 *
 * Baked Beans: [0-10)
 * Beans: [10-20)
 *
 * The example above allows for 80 more spots that will not be allocated to any variant.
 */
public class SimpleCCHashFunction implements CCHashFunction
{
    @Override
    public int hashToVariantIndex(UUID userUUID, ExperimentData experiment)
    {
        int variantCount = experiment.variants.size();
        int distribution = experiment.distribution;

        // Buckets below boundary map to variants, e.g. 2 variants at 10 give 20; remainders 0-9 go
        // to index 0, 10-19 to index 1, and 20-99 to control.
        int boundary = variantCount * distribution;
        UUID expUUID = UUID.fromString(experiment.id);
        // take the absolute value of the user UUID and experiment id hash to ensure the value is positive
        long hashValue = Math.abs(hashUUID(userUUID) ^ hashUUID(expUUID));
        long remainder = hashValue % 100;

        // The cast binds before the division, but both orders give the same result for
        // non-negative values below 100.
        return remainder < boundary ? (int) remainder / distribution : ClientConfigExperimentProvider.CONTROL_VARIANT_INDEX;
    }

    public long hashUUID(UUID uuid) {
        long hash = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
        // Clears the sign bit so the hash is never negative.
        return hash & 0x7FFFFFFFFFFFFFFFL;
    }
}
