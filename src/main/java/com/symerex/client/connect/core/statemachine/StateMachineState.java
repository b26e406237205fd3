package com.symerex.client.connect.core.statemachine;

import com.symerex.client.connect.core.log.MobiLog;

/**
 * Entity that is used to maintain a specific state in the state machine.
 * 
 */
public class StateMachineState {

    /**
     * The logging tag.
     */
    public static final String TAG = StateMachineState.class.getSimpleName();

    /** Entry point action when ever a transition occurs. */
    private StateMachineAction mEntryAction;

    /** Exit point action when a transition occurs. */
    private StateMachineAction mExitAction;

    /** Name that this state is associated with. */
    private String mName;

    /** Reference to the state machine that this state is assigned to. */
    private StateMachine mParent;

    /**
     * Disable default constructor.
     */
    private StateMachineState() {
    }

    /**
     * Creates a unique and named state for the state machine with actions for both entry and exit behaviors.
     * 
     * @param name
     *            the name used to uniquely identify a state.
     * @param entryAction
     *            the entry action to be enacted whenever the machine enters this state.
     * @param exitAction
     *            the exit action to be executed before the next state action is triggered.
     */
    public StateMachineState(String name, StateMachineAction entryAction, StateMachineAction exitAction) {
        mName = name;
        mEntryAction = entryAction;
        mExitAction = exitAction;
    } // end():constructor

    /**
     * Returns the unique name label for this state.
     * 
     * @return the unique name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Assigns the parent state machine class to this state.
     * 
     * @param parent
     *            the state machine that this state is assigned to.
     */
    public void setParent(StateMachine parent) {
        mParent = parent;
    }

    /**
     * Exposed method that execute the assigned action from an entry call.
     * 
     * @param context
     *            the execution context of this state machine.
     */
    public void executeEntry(StateMachineContext context) {
        MobiLog.getLog().d(TAG, "StateMachine, Entry action: {} state.", mName);
        // Every state that can be entered through dispatch needs a non-null entry action. The exit
        // action may be null, but a null entry action throws here.
        mEntryAction.execute(context);
    }

    /**
     * An event based trigger that happens for transitions. Transitions In that match this state will be executed
     * and the state machine will transition to the target state of that particular transition Out.
     * 
     * @param context
     *            the state machine state machine that this framework is running off of.
     * @param eventName
     *            the transition In and the subsequent Out of that transition to be executed (are allowed to be executed).
     * @return the next state if available.
     */
    public StateMachineState dispatch(StateMachineContext context, String eventName) {

        // The parent is set only by StateMachine.addState.
        if (null == mParent) {
            throw new RuntimeException("Forgot to add State to StateMachine");
        }

        StateMachineState nextState = null;
        StateMachineTransition trans = mParent.getTransition(eventName);

        // Make sure this transition is indeed associated with this state
        // and we actually have a transition to enact, else error message
        if (null != trans && trans.getParentState().getName().equals(mName)) {
            // Only run exit action here if there is a valid transition
            if (null != mExitAction) {
                MobiLog.getLog().d(TAG, "StateMachine, Exit action: {} state.", mName);
                mExitAction.execute(context);
            }
            // Execute the transition and return target state
            nextState = trans.execute(context);
        } else if (null == trans) {
            // A missing transition and a wrong source state both return null, which leaves the
            // context in its current state.
            MobiLog.getLog().e(TAG, "Trying to call transition, which is missing in state machine! Transition={}", eventName);
        } else {
            MobiLog
                    .getLog()
                    .w(TAG,
                            "Trying to call transition, while current state is different! Transition={}, Current State={}",
                            eventName, mName);
        } // end:if-else

        return nextState;
    } // end():StateMachineState

} // end:class
