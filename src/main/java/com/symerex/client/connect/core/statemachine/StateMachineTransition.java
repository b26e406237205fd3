package com.symerex.client.connect.core.statemachine;

import com.symerex.client.connect.core.log.MobiLog;

/**
 * Represents a valid transition in a state machine. A transition only occurs between the parent state and the target state.
 * 
 */
public class StateMachineTransition {

    /** The logging tag. */
    public static final String TAG = StateMachineTransition.class.getSimpleName();

    /** Parent state. */
    private StateMachineState mParentState;

    /** Target state. */
    private StateMachineState mTargetState;

    /** Action to be executed when a dispatch event triggers. */
    private StateMachineAction mAction;

    /**
     * Overriding the default constructor and disallowing usage.
     */
    @SuppressWarnings("unused")
    private StateMachineTransition() {
    }

    /**
     * Create a new transition with a supplied source state, target state, and action.
     * 
     * @param parentState
     *            the source state that this transition occurs out of.
     * @param targetState
     *            the destination target state that will be transitioned to.
     * @param action
     *            the action that will be executed between the out and in state.
     */
    public StateMachineTransition(final StateMachineState parentState, final StateMachineState targetState,
            final StateMachineAction action) {
        mParentState = parentState;
        mTargetState = targetState;
        mAction = action;
    } // end():constructor

    /**
     * Accessor for the parent state.
     * 
     * @return the parent state.
     */
    public StateMachineState getParentState() {
        return mParentState;
    } // end():StateMachineState

    /**
     * Accessor for the target state.
     * 
     * @return the target state.
     */
    public StateMachineState getTargetState() {
        return mTargetState;
    } // end():StateMachineState

    /**
     * Enacts the Out and subsequent In action for this state machine transition. Then returns the same instance of target
     * state.
     * 
     * @param sm
     *            the state machine that is running this dispatch action.
     * @return the target state that this transition is currently inside of.
     */
    public StateMachineState execute(StateMachineContext sm) {

        // Both states must be non-null, because their names are logged before the action runs.
        MobiLog.getLog().d(TAG, "StateMachine, Transition: {}  ->  {} ", mParentState.getName(), mTargetState.getName());

        if (null != mAction) {
            mAction.execute(sm);
        }

        // The target state is returned, not entered; the caller moves to it and runs its entry
        // action.
        return mTargetState;
    } // end():StateMachineState

} // end:class
