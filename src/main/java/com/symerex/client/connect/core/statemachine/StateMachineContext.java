package com.symerex.client.connect.core.statemachine;

import com.symerex.client.connect.core.log.MobiLog;

import java.util.WeakHashMap;

/**
 * A mutable object with keep track of what state is executing and the data that is passed between transitions and guards.
 * 
 */
public class StateMachineContext {

    /** The logging tag. */
    public static final String TAG = StateMachineTransition.class.getSimpleName();

    /** Delimeter for flow string. */
    private static final String ARROW = " -> ";

    /** State machine data map. */
    private WeakHashMap<String, Object> mSymbolTable;

    /** Current machine state. */
    private StateMachineState mCurrentState;

    /** Previous machine state. */
    private StateMachineState mPreviousState;

    /** State machine state flow string builder. */
    private StringBuilder mFlowSb;

    /**
     * Default constructor disallowed.
     */
    @SuppressWarnings("unused")
    private StateMachineContext() {
    }

    /**
     * Creates the state machine with an initial state and a potential initial action.
     * 
     * @param initState
     *            the initial state to startup the machine.
     * @param initAction
     *            the initial action to start the machine.
     */
    public StateMachineContext(final StateMachineState initState, final StateMachineAction initAction) {
        // A WeakHashMap drops an entry once nothing else holds its key string, so literal keys
        // stay but keys built at runtime may disappear.
        mSymbolTable = new WeakHashMap<String, Object>();
        mCurrentState = initState;
        mPreviousState = null;
        // initState must not be null, since its name starts the flow string. The initial state's
        // entry action is not run here; only initAction runs.
        mFlowSb = new StringBuilder().append(mCurrentState.getName());
        if (null != initAction) {
            // initAction runs last, after every field is set, so it can call set(), get() or
            // dispatch() on this context.
            initAction.execute(this);
        }
    }

    /**
     * Runs a transition tagged with this event name.
     * 
     * @param eventName
     *            the event to be executed before the target state.
     */
    public void dispatch(final String eventName) {
        // The state returns null when the event has no transition or belongs to another state; in
        // that case current, previous and flow all stay unchanged.
        final StateMachineState nextState = mCurrentState.dispatch(this, eventName);
        // Only proceed if target state is available.
        if (null != nextState) {
            // Assign the current state to be the previous state
            mPreviousState = mCurrentState;
            // If there is a target state, step to that new state.
            mCurrentState = nextState;
            // Add the new node to flow string
            mFlowSb.append(ARROW).append(mCurrentState.getName());
            // Evaluate the entry action.
            mCurrentState.executeEntry(this);
        }
    }

    /**
     * Clears all data stored within this state machine, essentially a reset.
     */
    public void clearData() {
        // Only the data and the flow history are reset. The current and previous states are kept,
        // so the new flow starts at the current state.
        MobiLog.getLog().i(TAG, "StateMachine, ClearData() called");
        // Clear the symbol table
        mSymbolTable = new WeakHashMap<String, Object>();
        // Create a new clean StringBuilder with current state as first entry
        mFlowSb = new StringBuilder().append(mCurrentState.getName());
    }

    /**
     * Returns a string that represents the flow of states that this state machine has traversed.
     * 
     * @return the path traced.
     */
    public String getFlowString() {
        return mFlowSb.toString();
    }

    /**
     * Returns the name of the state that the state machine is currently executing.
     * 
     * @return the currently state name.
     */
    public String getCurrentStateName() {
        return mCurrentState.getName();
    }

    /**
     * Returns the state that the machine previous executed.
     * 
     * @return the previous state that was executing. Will return {@code null} if current state is the initial state.
     */
    public StateMachineState getPreviousState() {
        return mPreviousState;
    }

    /**
     * Sets the data into the symbol table for retrieval later on. Passing {@code null} as data is acceptable.
     * 
     * @param name
     *            the unique string identifier.
     * @param data
     *            the data to be saved which could be {@code null}.
     */
    public void set(String name, Object data) {
        MobiLog.getLog().d(TAG, "StateMachine, Set BLACKBOARD_DATA: Key=[{}], Value=[{}]", name,
                data != null ? data.toString() : "null");
        mSymbolTable.put(name, data);
    } // end():void

    /**
     * Lookup the stored key and try to return the value if it exists.
     * 
     * @param <T>
     *            data type.
     * @param name
     *            the unique string to reference the data.
     * @param clazz
     *            class used when casting.
     * @return the object of type {@code <T>} or {@code null} if no casting could be made.
     * @see java.lang.Class#cast(java.lang.Object).
     */
    public <T> T get(String name, Class<T> clazz) {
        T resultsValue = null;
        Object data = mSymbolTable.get(name);
        try {
            // The cast happens inside the log call, so a value of the wrong type throws here and
            // goes to the catch block, and null is returned.
            MobiLog.getLog().d(TAG, "StateMachine, Get BLACKBOARD_DATA: Key=[{}], Value=[{}]", name,
                    data == null ? "null" : clazz.cast(data).toString());
            // Attempt to cast if data is not equals to null.
            if (null != data) {
                // Cast the object into the requested type
                resultsValue = clazz.cast(data);
            }
        } catch (Exception e) {
            MobiLog.getLog().d(TAG,
                    "StateMachine, Get BLACKBOARD_DATA: Value " + data + " is not an instance of class " + clazz.toString());
        } // end:try-catch
        return resultsValue;
    } // end():Object

    /**
     * Identical method to {@link com.symerex.client.connect.core.statemachine.StateMachineContext#get(String, Class)} but
     * returns the {@code defaultValue} if no data exists.
     * 
     * @param <T>
     *            data type.
     * @param name
     *            the unique string to reference the data.
     * @param clazz
     *            class used when casting.
     * @param defaultValue
     *            a default object of class type {@code <T>} that will be returned if no value or object is obtained.
     * @return the object of type {@code <T>} or {@code null} if no casting could be made.
     * @see java.lang.Class#cast(java.lang.Object).
     */
    public <T> T get(String name, Class<T> clazz, Object defaultValue) {
        T resultsValue = null;
        // With a null default, this behaves exactly like the two-argument get.
        if (null == defaultValue) {
            resultsValue = get(name, clazz);
        } else {
            Object data = mSymbolTable.get(name);
            try {
                // A stored null counts as absent and falls back to the default. Example: with
                // nothing stored under the key and a default of 5 for Integer, the result is 5.
                MobiLog.getLog().d(TAG, "StateMachine, Get BLACKBOARD_DATA: Key=[{}], Value=[{}], DefaultValue=[{}]", name,
                        clazz.cast(data == null ? defaultValue : data).toString(), defaultValue);
                // Cast the object into the requested type
                resultsValue = clazz.cast(data == null ? defaultValue : data);
            } catch (Exception e) {
                MobiLog.getLog().d(TAG,
                        "StateMachine, Get BLACKBOARD_DATA: Value " + data + " is not an instance of class "
                                + clazz.toString());
                // If the default itself is not a clazz instance, this cast throws
                // ClassCastException out of the method.
                resultsValue = clazz.cast(defaultValue);
            } // end:try-catch
        } // end:if-else
        return resultsValue;
    } // end():Object

} // end:class
