/*
 * Serves A/B experiments that come from a client configuration. setABConfig filters the server's
 * experiment list into a validated list held under mLock. Lookups then keep only the experiments
 * whose prerequisites the evaluator accepts and place the user in a variant by hashing the profile
 * id UUID. In getValue, winners in the configuration take precedence over experiment variables.
 * After each configuration change and each login status emission, the analytics custom dimensions
 * of the experiments are cleared, and each active one is then set to "logId-variantLogId".
 */
package com.symerex.client.connect.core.abtesting.clientconfig;

import android.content.Context;

import com.symerex.client.connect.core.abtesting.ABConstants;
import com.symerex.client.connect.core.abtesting.ExperimentDescriptor;
import com.symerex.client.connect.core.abtesting.ExperimentProvider;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.rest.data.ab.ABConfig;
import com.symerex.client.rest.data.ab.ExperimentData;
import com.symerex.client.rest.data.ab.VariantData;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.VendingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class ClientConfigExperimentProvider implements ExperimentProvider
{
    private static final String TAG = ClientConfigExperimentProvider.class.getSimpleName();
    private static final String PROVIDER_ID = "client_config_ab_provider";
    /**
     * Value the hash functions return for the control group; getActiveVariant turns it into a null
     * variant.
     */
    public static final int CONTROL_VARIANT_INDEX = -1;

    private final Context mContext;
    /**
     * Starts empty, so lookups before the first setABConfig find nothing; it is replaced as a
     * whole under mLock, never mutated in place.
     */
    private List<ExperimentData> mExperiments = Collections.emptyList();
    private final Object mLock = new Object();
    private final CCExperimentReqEvaluator mQualifier;
    private MobiLog mLog = MobiLog.getLog();
    private CCHashFunction mHashFunction;
    private final Subscription mSubscription;
    /**
     * Ids of experiments this client knows; any other experiment survives validation only if it is
     * a price experiment.
     */
    private final Set<String> mKnownExperiments;

    private ABConfig mABConfig;

    public ClientConfigExperimentProvider(Context context) {
        this(
                context,
                new CCExperimentReqEvaluator(context.getApplicationContext(), VendingManager.getInstance()),
                new SimpleCCHashFunction(),
                Login.getLoginStatusObservable(),
                new HashSet<String>(Arrays.asList(ClientExperiment.getUUIDs()))
        );
    }

    public ClientConfigExperimentProvider(Context context, CCExperimentReqEvaluator experimentQualifier, CCHashFunction hashFunction, Observable<Boolean> loginObservable, Set<String> knownExperiments) {
        mContext = context.getApplicationContext();
        mQualifier = experimentQualifier;
        setHashFunction(hashFunction);
        // Login state feeds AuthEvaluator, so each emission recomputes which experiments are
        // engaged; at construction mExperiments is still empty, so an immediate emission has
        // nothing to log.
        mSubscription = loginObservable.subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean loginStatus)
            {
                logEngagedExperiments();
            }
        });
        mKnownExperiments = knownExperiments;
    }

    public void setHashFunction(CCHashFunction hashFunction) {
        if(hashFunction == null) {
            // Rejected here because getActiveVariant calls the hash function without a null check.
            throw new IllegalArgumentException("Hash function cannot be null");
        }
        mHashFunction = hashFunction;
    }

    /**
     * Replaces the A/B experiments and winners with those of the given configuration.
     *
     * @param abConfig the AB configuration, may be null to clear all experiments
     */
    public void setABConfig(ABConfig abConfig)
    {
        mABConfig = abConfig;
        mLog.d(TAG, "Updating Experiments with new AB Configuration");
        // A null configuration leaves no experiments, so every lookup falls back to null or an
        // empty list.
        final List<ExperimentData> experiments = mABConfig == null ? Collections.<ExperimentData>emptyList()
                : extractValidExperiments(mABConfig.experiments);

        final List<ExperimentData> previousExperiments;
        // The list reference is swapped under the lock, so readers see either the complete old
        // list or the complete new one.
        synchronized (mLock)
        {
            previousExperiments = mExperiments;
            mExperiments = experiments;
        }

        // Clears the dimensions of the replaced experiments, so an experiment dropped from the new
        // configuration keeps no stale value.
        for(ExperimentData data : previousExperiments) {
            if(data.ga_cd_index >= 0) {
                Analytics.getUserInfo().setABDimension(data.ga_cd_index, "");
            }
        }

        logEngagedExperiments();
    }

    public ABConfig getABConfig() {
        return mABConfig;
    }

    @Override
    public String getProviderId()
    {
        return PROVIDER_ID;
    }

    /**
     * Drops experiments with duplicate ids, unknown non-price experiments, invalid uuids and
     * invalid distributions.
     */
    private List<ExperimentData> extractValidExperiments(List<ExperimentData> experiments) {
        // Any id seen twice is marked as a duplicate, and the second pass then drops every copy,
        // not only the later ones; for ids A, B, A only B is kept.
        Set<String> idSet = new HashSet<String>();
        Set<String> duplicateIds = new HashSet<String>();
        List<ExperimentData> uniqueExperiments = new ArrayList<ExperimentData>();
        for(ExperimentData experiment : experiments) {
            if(!idSet.contains(experiment.id)) {
                idSet.add(experiment.id);
            }
            else {
                duplicateIds.add(experiment.id);
            }
        }

        for(ExperimentData experiment : experiments) {
             if(!duplicateIds.contains(experiment.id)) {
                 uniqueExperiments.add(experiment);
             }
        }
        List<ExperimentData> validExperiments = new ArrayList<ExperimentData>();
        for(ExperimentData experiment : uniqueExperiments) {
            if(MobiUtil.isEmpty(experiment.id)) continue;
            // Unknown experiments are still accepted when they carry pricing variables.
            if(!mKnownExperiments.contains(experiment.id) && !isAPriceExperiment(experiment)) continue;

            try {
                // The id must parse as a UUID because SimpleCCHashFunction calls UUID.fromString
                // on it.
                UUID.fromString(experiment.id);
            } catch (IllegalArgumentException ex) {
                MobiLog.getLog().w(TAG, "Rejected Experiment: " + experiment.log_id + "due to invalid uuid");
                continue;
            }
            // Distribution is the percentage per variant, so all variants together must fit in 100
            // buckets: 3 variants at 30 (90) pass, while 3 at 40 (120) are rejected. This also
            // keeps the hashed index below variants.size().
            if(experiment.distribution <=0 || experiment.distribution > 100
                    || experiment.variants == null || experiment.variants.size() <= 0
                    || experiment.variants.size() * experiment.distribution > 100) {
                MobiLog.getLog().w(TAG, "REJECTED Experiment: " + experiment.log_id);
                continue;
            }
            validExperiments.add(experiment);
        }
        return validExperiments;
    }

    /**
     * Returns the raw server list, before duplicate and validity filtering.
     */
    protected List<ExperimentData> getConfiguredExperiments() {
        return mABConfig != null ? mABConfig.experiments : Collections.<ExperimentData>emptyList();
    }

    @Override
    public List<Experiment> getActiveExperiments()
    {
        synchronized (mLock)
        {
            // Prerequisites are evaluated on every call, so the result follows the current login
            // and purchase state.
            return Observable.from(mExperiments)
                    .filter(new Func1<ExperimentData, Boolean>()
                    {
                        @Override
                        public Boolean call(ExperimentData experiment)
                        {
                            return mQualifier.checkIfUserQualifies(experiment.prereqs);
                        }
                    })
                    .map(new ActiveExperimentTransform())
                    .toList()
                    .toBlocking().singleOrDefault(Collections.<Experiment>emptyList());
        }
    }

    @Override
    public Experiment getExperiment(final String expUuid)
    {
        synchronized (mLock)
        {
            return Observable.from(mExperiments)
                    .filter(new Func1<ExperimentData, Boolean>()
                    {
                        @Override
                        public Boolean call(ExperimentData experiment)
                        {
                            // Takes the first match; the result is null when the id is absent or
                            // the user fails its prerequisites.
                            return experiment.id.equals(expUuid) && mQualifier.checkIfUserQualifies(experiment.prereqs);
                        }
                    })
                    .map(new ActiveExperimentTransform())
                    .toBlocking().firstOrDefault(null);
        }
    }

    @Override
    public String getValue(final String variableName)
    {
        // Winners are read outside the lock, and a set configuration is expected to carry a
        // non-null winners map.
        if(mABConfig != null && mABConfig.winners.containsKey(variableName)) {
            return mABConfig.winners.get(variableName);
        }
        else {
            synchronized (mLock) {
                return Observable.from(mExperiments)
                        .filter(new Func1<ExperimentData, Boolean>()
                        {
                            @Override
                            public Boolean call(ExperimentData experimentData)
                            {
                                // An experiment passes if any variant declares the variable and
                                // the prerequisites hold; the break leaves only the inner loop, so
                                // the prerequisites may be checked once per matching variant.
                                boolean qualifies = false;

                                for (VariantData data : experimentData.variants)
                                {
                                    for (String key : data.dynamic_vars.keySet())
                                    {
                                        if (key.equals(variableName)) {
                                            qualifies = mQualifier.checkIfUserQualifies(experimentData.prereqs);
                                            break;
                                        }
                                    }
                                }
                                return qualifies;
                            }
                        })
                        .map(new Func1<ExperimentData, VariantData>()
                        {
                            @Override
                            public VariantData call(ExperimentData experiment)
                            {
                                // Yields null when there is no valid profile UUID or the user
                                // hashes to control.
                                return getActiveVariant(getUUID(), experiment);
                            }
                        })
                        .filter(new Func1<VariantData, Boolean>()
                        {
                            @Override
                            public Boolean call(VariantData variant)
                            {
                                // The allocated variant may lack the variable even though a
                                // sibling variant has it; in that case the search moves on to the
                                // next experiment.
                                return variant != null && variant.dynamic_vars.containsKey(variableName);
                            }
                        })
                        .map(new Func1<VariantData, String>()
                        {
                            @Override
                            public String call(VariantData variant)
                            {
                                return variant.dynamic_vars.get(variableName);
                            }
                        }).toBlocking().firstOrDefault(null);
            }
        }
    }

    /**
     * notifyGoalAchieved is not implemented for Client Config AB experiments
     */
    @Override
    public void notifyGoalAchieved(String goalName)
    {
        throw new RuntimeException("METHOD NOT IMPLEMENTED!");
    }

    private UUID getUUID() {
        // Without a profile id that parses as a UUID, the user gets no variant in any experiment
        // and is logged as control.
        if(MobiUtil.isValid(Authentication.getProfileId())) {
            try {
                return UUID.fromString(Authentication.getProfileId());
            }
            catch(IllegalArgumentException ex) {
               mLog.e(TAG, "Profile ID does not match uuid format!");
            }
        }
        return null;
    }

    private VariantData getActiveVariant(UUID uuid, ExperimentData experiment) {
        if(uuid == null) return null;
        int variantBin = mHashFunction.hashToVariantIndex(uuid, experiment);

        if(variantBin ==  CONTROL_VARIANT_INDEX) return null;

        // The index is in range for SimpleCCHashFunction because remainder < variants ×
        // distribution gives remainder / distribution < variants.
        return experiment.variants.get(variantBin);
    }

    /**
     * Any dynamic variable key starting with the pricing prefix in any variant marks a price
     * experiment.
     */
    private boolean isAPriceExperiment(ExperimentData experiment) {
        if(experiment.variants == null) {
            return false;
        }
        for(VariantData data : experiment.variants) {
            for(String key : data.dynamic_vars.keySet()) {
                if(key.startsWith(ABConstants.PRICING_VAR_PREFIX)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Builds a descriptor for the user's allocated variant, or with a null variant for control.
     */
    private class ActiveExperimentTransform implements Func1<ExperimentData, Experiment> {

        @Override
        public Experiment call(ExperimentData experiment)
        {
            VariantData variant = getActiveVariant(getUUID(), experiment);
            return new CCActiveExperiment(new CCExpDescriptor(experiment, variant));
        }
    }

    private void logEngagedExperiments() {
        // Clears every current experiment's dimension first, so experiments the user no longer
        // qualifies for end up blank.
        for(ExperimentData data : mExperiments) {
            int index = data.ga_cd_index;
            if(index >= 0) {
                Analytics.getUserInfo().setABDimension(index, "");
            }
        }

        List<Experiment> activeExperiments = getActiveExperiments();

        for(Experiment exp : activeExperiments) {
            // The cast holds because ActiveExperimentTransform builds each descriptor here as a
            // CCExpDescriptor.
            CCExpDescriptor descriptor = (CCExpDescriptor)exp.getDescriptor();
            int index = descriptor.getExperimentData().ga_cd_index;
            if(index >= 0) {
                Analytics.getUserInfo().setABDimension(index, formatExperimentForLogging(descriptor));
            }
        }
    }
    private String formatExperimentForLogging(ExperimentDescriptor descriptor) {
        // For experiment log id "exp7" and variant log id "B" this gives "exp7-B".
        return descriptor.getExperimentLogId() + "-" + descriptor.getVariantLogId();
    }
}
