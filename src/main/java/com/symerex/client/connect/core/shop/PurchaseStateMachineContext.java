package com.symerex.client.connect.core.shop;

import com.crashlytics.android.Crashlytics;
import com.symerex.client.connect.core.statemachine.StateMachineAction;
import com.symerex.client.connect.core.statemachine.StateMachineContext;
import com.symerex.client.connect.core.statemachine.StateMachineState;

/**
 * State machine context for purchase state machine.
 */

public class PurchaseStateMachineContext extends StateMachineContext {

    public static final String STATE_KEY = "Purchase_SM_state";

    public PurchaseStateMachineContext(StateMachineState initState, StateMachineAction initAction) {
        super(initState, initAction);
    }

    @Override
    public void dispatch(String name) {
        // The state is recorded after the base dispatch so the crash report shows the state
        // reached, not the one left.
        super.dispatch(name);

        // Store current state to be viewed in crash report
        Crashlytics.setString(STATE_KEY, getCurrentStateName());
    }
}
