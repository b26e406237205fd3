package com.symerex.client.connect.core.statemachine;

/**
 * A special action object that consumers of the state machine framework use in association with states,
 * transitions, and guards.
 * 
 */
public abstract class StateMachineAction implements Runnable {
    /**
     * Context used for state machine actions.
     */
    public StateMachineContext mStateMachineContext;

    /**
     * Abstract Run Method that needs to be implemented.
     */
    public abstract void run();

    /**
     * Passes the context into this State Machine Action and runs the object.
     * 
     * @param context
     *            the state machine context that is relative to this action.
     */
    public void execute(StateMachineContext context) {
        // The context is stored before run() so the subclass can read it through
        // mStateMachineContext. A shared action instance keeps the context of its most recent
        // call.
        mStateMachineContext = context;
        run();
    } // end():void

} // end:class
