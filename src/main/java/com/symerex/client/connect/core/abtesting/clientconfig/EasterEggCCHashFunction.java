package com.symerex.client.connect.core.abtesting.clientconfig;

import com.symerex.client.rest.data.ab.ExperimentData;
import com.symerex.client.rest.data.ab.VariantData;
import com.symerex.client.util.MobiUtil;

import java.util.UUID;

import org.json.JSONObject;

/**
 * This class is a developer oriented hash function which allows for the ability to override the logic
 * in allocating a user to a variant group. The json overrides map experiment display names to variants:
 *      {
 *          [experiment_name] : control, recommendation(*), etc... // experiment names are case sensitive
 *      }
 * variants may be represented as the control keyword, by the index of the variant (0 denotes the first
 * variant) or by the variant's display name.
 *      * Note that the variant will be chosen by looking at the json "variant/display_name" keyword so variants
 * marked as recommendation are case sensitive.
 * If no valid override exists for an experiment, the default hash function is used.
 */
public class EasterEggCCHashFunction implements CCHashFunction
{
    public static final String CONTROL_KEYWORD = "control";

    private CCHashFunction mDefaultHashFunc = new SimpleCCHashFunction();

    private JSONObject mJson;

    public EasterEggCCHashFunction(JSONObject overrides) {
        if (overrides == null) {
            throw new IllegalArgumentException("JSONObject must not be null");
        }
        mJson = overrides;
    }

    @Override
    public int hashToVariantIndex(UUID userUUID, ExperimentData experiment)
    {
        // Lookup uses the experiment display name, and optString returns an empty string when the
        // name is absent, which falls through to the default hash.
        String variant = mJson.optString(experiment.display_name);
        if(MobiUtil.isValid(variant)) {
            // non-numeric value: control keyword or variant display name
            if(!variant.matches("^\\d+$")) {
                // The lowercased value is used as a regex against "control", so "Control" and
                // "CONTROL" select the control group.
                if(CONTROL_KEYWORD.matches(variant.toLowerCase())) {
                    return ClientConfigExperimentProvider.CONTROL_VARIANT_INDEX;
                }
                // check the experiment display names of the variants
                for(int i = 0; i < experiment.variants.size(); i++) {
                    VariantData variantData = experiment.variants.get(i);
                    if(variant.equals(variantData.display_name)) {
                        return i;
                    }
                }
            } else {
                // Digit-only values are variant indexes; an index that is out of range falls back
                // to the default hash. Very long digit strings overflow and throw.
                int index = Integer.parseInt(variant);
                if(index < experiment.variants.size()) {
                    return index;
                }
            }
        }
        return mDefaultHashFunc.hashToVariantIndex(userUUID, experiment);
    }
}
