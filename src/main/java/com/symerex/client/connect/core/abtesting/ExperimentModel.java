package com.symerex.client.connect.core.abtesting;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Manages multiple {@link ExperimentProvider}. This class allows multiple providers to exist to account for legacy ab tests.
 */
public final class ExperimentModel
{
    final Map<String, ExperimentProvider> providers;

    public ExperimentModel() {
        // Insertion order is kept, so getValue asks providers in the order they were added; the
        // first non-null answer wins.
        providers = new LinkedHashMap<String, ExperimentProvider>(1);
    }

    /**
     * Adds an Experiment Provider to the model
     * @param provider an experiment provider
     */
    public final void addExperimentProvider(ExperimentProvider provider) {
        if(provider != null) {
            // A provider with an id already present replaces the earlier one but keeps its
            // original position in iteration order.
            providers.put(provider.getProviderId(), provider);
        }
    }

    /**
     * Fetches a list of active experiments in the model
     * @return list of active experiments. if there are no active experiments, will return an empty list.
     */
    public final List<ExperimentDescriptor> getActiveExperiments() {
        // Flattens every provider's active experiments into one list, in provider order; with no
        // providers the result is an empty list, not null.
        return Observable.from(providers.values())
                .flatMap(new Func1<ExperimentProvider, Observable<ExperimentProvider.Experiment>>()
                {
                    @Override
                    public Observable<ExperimentProvider.Experiment> call(ExperimentProvider experimentProvider)
                    {
                        // Relies on each provider returning a non-null list; Observable.from would
                        // fail on null.
                        return Observable.from(experimentProvider.getActiveExperiments());
                    }
                })
                .map(new Func1<ExperimentProvider.Experiment, ExperimentDescriptor>()
                {
                    @Override
                    public ExperimentDescriptor call(ExperimentProvider.Experiment experiment)
                    {
                        return experiment.getDescriptor();
                    }
                }).toList().toBlocking().singleOrDefault(Collections.<ExperimentDescriptor>emptyList());
    }

    /**
     * Fetches the variable value for a key. If there are multiple experiments with the same
     * variable key name, it is undefined as to which one will be used to retrieve the value
     * @param key key being searched for
     * @param defaultValue value to be returned is key was not found
     * @return Returns the first value it finds for the key. If no key was found in all {@link ExperimentProvider} registered to this model
     * then the defaultValue will be returned
     */
    public final String getValue(String key, String defaultValue) {
        // A provider returning null means "not found" and the search moves on; an empty string
        // counts as a found value.
        for(ExperimentProvider provider : providers.values()) {
            String value = provider.getValue(key);
            if(value != null) {
                return value;
            }
        }

        return defaultValue;
    }
}
