package com.symerex.client.connect.core.abtesting.clientconfig;

public enum ClientExperiment
{
    /**
     * Order and contents feed the known-experiment set; only experiments listed here (or pricing
     * experiments) are accepted from the server.
     */
    FREE_TRIAL_BANNER("57fe9692-b92e-443d-aa35-060644b2ab05");

    protected final String mUUID;

    ClientExperiment(String uuid) {
        mUUID = uuid;
    }

    /**
     * A method to get all known experiments for use in the provider
     * @return UUIDs of experiments
     */
    static String[] getUUIDs() {
        // Builds the list from every constant, so adding a constant registers its UUID
        // automatically.
        ClientExperiment[] experiments = ClientExperiment.values();
        String[] uuids = new String[experiments.length];

        for(int i = 0; i < experiments.length; i++) {
            uuids[i] = experiments[i].mUUID;
        }
        return uuids;
    }
}
