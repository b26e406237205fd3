/*
 * Gives the experiment provider an A/B configuration that Gson parses from JSON, and checks which
 * experiments run and which values come back. A second test compares the override hash function
 * with the plain one for a fixed user. Every experiment the helper builds has two variants, A and
 * B, which set one variable to "a" or "b". The provider comes from the application's models, so
 * setABConfig() replaces whatever that shared provider held.
 */
package com.symerex.client.connect.core.abtesting.clientconfig;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.abtesting.ExperimentProvider;
import com.symerex.client.rest.data.ab.ABConfig;
import com.symerex.client.rest.data.ab.ExperimentData;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A/B experiments (G5): the experiments that the app takes from its A/B configuration, and the
 * easter-egg overrides that force a variant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class ClientConfigExperimentProviderTest {

    /**
     * Id of the Banner experiment, which both tests use; the first test expects it to run.
     */
    private static final String BANNER = "57fe9692-b92e-443d-aa35-060644b2ab05";

    /**
     * Builds one experiment's JSON. The name serves as both log_id and display_name, the
     * distribution is written as a number, and variants A (index 0) and B (index 1) set the
     * variable to "a" and "b".
     */
    private static String experiment(String id, String name, int distribution, String variable) {
        return "{\"id\":\"" + id + "\",\"log_id\":\"" + name + "\",\"display_name\":\"" + name
                + "\",\"distribution\":" + distribution + ",\"variants\":["
                + "{\"log_id\":\"a\",\"display_name\":\"A\",\"dynamic_vars\":{\"" + variable + "\":\"a\"}},"
                + "{\"log_id\":\"b\",\"display_name\":\"B\",\"dynamic_vars\":{\"" + variable + "\":\"b\"}}]}";
    }

    @Test
    public void onlyKnownOrPriceExperimentsWithRoomForTheirVariantsRun() {
        // The A/B configuration as the backend sends it, read as the REST layer reads it.
        String price = "6f0c7b1e-2f57-4a53-9d3c-4c1e1e1a0001";
        String twice = "6f0c7b1e-2f57-4a53-9d3c-4c1e1e1a0002";
        // Crowded asks for 60 while Banner and Price already take 50 + 10. Unknown sets a variable
        // without the offer_id_ prefix. The two Twice entries share one id.
        ABConfig config = new Gson().fromJson("{\"experiments\":["
                + experiment(BANNER, "Banner", 50, "banner") + ","
                + experiment(price, "Price", 10, "offer_id_o-plus") + ","
                + experiment("6f0c7b1e-2f57-4a53-9d3c-4c1e1e1a0003", "Unknown", 10, "colour") + ","
                + experiment("6f0c7b1e-2f57-4a53-9d3c-4c1e1e1a0004", "Crowded", 60, "offer_id_o-basic") + ","
                + experiment(twice, "Twice", 10, "offer_id_o-cinema") + ","
                + experiment(twice, "Twice again", 10, "offer_id_o-cinema")
                + "],\"winners\":{\"offer_id_o-stream\":\"o-basic\"}}", ABConfig.class);
        ClientConfigExperimentProvider provider = AppManager.getModels().getExperimentProvider();
        provider.setABConfig(config);

        List<String> running = new ArrayList<String>();
        for (ExperimentProvider.Experiment experiment : provider.getActiveExperiments()) {
            running.add(experiment.getDescriptor().getExperimentId());
        }
        // Only Banner and Price are expected, in their configuration order. Both Twice entries are
        // expected to be absent, although another 10 would still fit.
        assertEquals(Arrays.asList(BANNER, price), running);
        // A winner the backend declared is the value, whatever the experiments say.
        assertEquals("o-basic", provider.getValue("offer_id_o-stream"));
    }

    @Test
    public void overridesForceAVariantByNameIndexOrControl() throws Exception {
        // Parsed on its own, outside any ABConfig, because the hash functions take a single
        // experiment.
        ExperimentData banner = new Gson().fromJson(experiment(BANNER, "Banner", 50, "banner"), ExperimentData.class);
        // A fixed user, so the plain hash gives the same index on every run.
        UUID user = UUID.fromString("0b3f1c2d-4e5f-4a6b-8c7d-9e0f1a2b3c4d");
        // The baseline that each ignored override must reproduce.
        int hashed = new SimpleCCHashFunction().hashToVariantIndex(user, banner);

        // The override is keyed by the experiment name "Banner". A variant's display name picks
        // that variant's index, so "B" gives 1.
        assertEquals(1, new EasterEggCCHashFunction(new JSONObject("{\"Banner\":\"B\"}")).hashToVariantIndex(user, banner));
        // A numeric string is read as an index, so "0" gives variant A.
        assertEquals(0, new EasterEggCCHashFunction(new JSONObject("{\"Banner\":\"0\"}")).hashToVariantIndex(user, banner));
        // The word Control selects the control index instead of any variant.
        assertEquals(ClientConfigExperimentProvider.CONTROL_VARIANT_INDEX,
                new EasterEggCCHashFunction(new JSONObject("{\"Banner\":\"Control\"}")).hashToVariantIndex(user, banner));
        // An index past the variants, an unknown variant or another experiment's override: the usual hash.
        assertEquals(hashed, new EasterEggCCHashFunction(new JSONObject("{\"Banner\":\"2\"}")).hashToVariantIndex(user, banner));
        assertEquals(hashed, new EasterEggCCHashFunction(new JSONObject("{\"Banner\":\"C\"}")).hashToVariantIndex(user, banner));
        assertEquals(hashed, new EasterEggCCHashFunction(new JSONObject("{\"Other\":\"B\"}")).hashToVariantIndex(user, banner));
    }
}
