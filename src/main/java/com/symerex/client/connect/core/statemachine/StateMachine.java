package com.symerex.client.connect.core.statemachine;

import java.util.HashMap;
import java.util.Map;

/**
 * A very simple Finite State Machine implementation for aiding in the complexities of action/reaction in certain areas of
 * functionality.
 * 
 */
public class StateMachine {

    /**
     * Map of all States that are included for this machine.
     */
    private Map<String, StateMachineState> mStateMap;

    /**
     * Map of all Transitions that are included for this machine.
     */
    private Map<String, StateMachineTransition> mTransitionMap;

    /**
     * Assigned context to the machine so when transitions occur a context is available.
     */
    protected StateMachineContext mStateMachineContext;

    /**
     * Creates the state machine.
     */
    protected StateMachine() {
    }

    /**
     * Adds a valid transition for this state machine.
     * 
     * @param eventName
     *            the unique name of the event used in {@link StateMachineContext#dispatch(String)}.
     * @param handler
     *            the handler that contains the source and target states as well as the action to execute upon execution.
     */
    public void addTransition(final String eventName, final StateMachineTransition handler) {
        // The transition map is created lazily on the first add, so until then it stays null.
        if (mTransitionMap == null) {
            mTransitionMap = new HashMap<String, StateMachineTransition>();
        }
        // Keys are event names only, so a second transition registered under the same event name
        // replaces the first, even when it leaves a different source state.
        mTransitionMap.put(eventName, handler);
    } // end():void

    /**
     * Returns the registered transition with the supplied name.
     * 
     * @param eventName
     *            the name of the transition to return.
     * @return the transition or {@code null} if not available.
     */
    public StateMachineTransition getTransition(final String eventName) {
        StateMachineTransition handler = null;
        // This throws a NullPointerException if no transition has been added yet, because the map
        // is only created in addTransition.
        if (mTransitionMap.containsKey(eventName)) {
            handler = mTransitionMap.get(eventName);
        }
        return handler;
    } // end():StateMachineTransition

    /**
     * Adds a State to the collection of states that this state machine will manage and runs through.
     * 
     * @param newState
     *            the state to be appended to the collection of managed states.
     */
    public void addState(StateMachineState newState) {
        if (mStateMap == null) {
            mStateMap = new HashMap<String, StateMachineState>();
        }
        // States are keyed by name, so adding a state with a name already in use replaces the
        // earlier one. The state must be added before any dispatch, because dispatch throws while
        // the parent is unset.
        mStateMap.put(newState.getName(), newState);
        newState.setParent(this);
    } // end():void

    /**
     * Returns the registered state with the supplied name.
     * 
     * @param eventName
     *            the name of the state to return.
     * @return the state or {@code null} if not available.
     */
    public StateMachineState getState(final String eventName) {
        // Like getTransition, this needs at least one addState call first; otherwise the map is
        // still null.
        return mStateMap.get(eventName);
    } // end():StateMachineState
} // end:class
