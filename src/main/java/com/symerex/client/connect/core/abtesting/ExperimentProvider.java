package com.symerex.client.connect.core.abtesting;

import java.util.List;

import rx.functions.Action0;

/**
 * Provides a channel to run experiments
 */
public interface ExperimentProvider
{
    /**
     * A control variant is an action that will be run if the user was not
     * allocated to an experiment
     */
    abstract class ControlVariant extends Variant
    {
        /**
         * Package-private constructor, so control variants can only be subclassed inside this
         * package; the id is always "control".
         */
        ControlVariant() {
            super("control");
        }
    }

    /**
     * A variant is an action that will be run if the user was allocated to an
     * experiment
     */
    abstract class Variant implements Action0
    {
        final String variantId;

        /**
         * Package-private as well, which limits Variant subclasses to this package.
         */
        Variant(String variantId) {
            this.variantId = variantId;
        }
    }

    /**
     * A wrapper class that encloses methods that must run concurrently with an
     * experiment. This class should be an immutable structure. A wrapper is used as
     * a level of anonymity so that the provider can impose restrictions or additional behavior as needed,
     * while also allowing more freedom to evolve.
     */
    interface Experiment
    {
        /**
         * Runs the concurrent methods of an experiment depending on the user's variant allocation. If the client
         * was not allocated to a variant, the control action will be run. If the client was allocated to a variant,
         * the action associated with the variant will be performed and the control action will not be run.
         * @param controlCodeBlock an action to be executed if the client was not allocated to a variant
         * @param variantCodeBlocks a set of variants. Only one of the actions will be executed. The order in
         *                          which the action will be executed is not significant.
         */
        void run(ExperimentProvider.ControlVariant controlCodeBlock, ExperimentProvider.Variant... variantCodeBlocks);

        /**
         * @return The immutable {@link ExperimentDescriptor} relating to this experiment
         */
        ExperimentDescriptor getDescriptor();
    }

    /**
     * @return an id representing this experiment provider instance.
     */
    String getProviderId();

    /**
     * Notifies that the user has met the criteria to win the experiments
     * associated.
     *
     * @param goalName name of the goal that was achieved. can be null
     */
    void notifyGoalAchieved(String goalName);

    /**
     * Fetches a list of active experiments on a device.
     * @return list of experiments. May be empty but never null
     */
    List<Experiment> getActiveExperiments();

    /**
     * Returns a specific experiment by id
     * @param experimentId experiment id
     * @return The experiment or null if not found or the user was not qualified for the experiment
     */
    Experiment getExperiment(String experimentId);

    /**
     * Fetches a variable value for a known key.
     * @param variableName variable key
     * @return variable value or null if not found or has been determined not to run based on pre reqs
     */
    String getValue(String variableName);
}
