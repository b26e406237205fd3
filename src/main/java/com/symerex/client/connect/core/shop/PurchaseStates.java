/*
 * Configures the purchase state machine with nine named states and the moves allowed between them.
 * The state and transition classes reuse BasePurchaseStates unchanged.
 */
package com.symerex.client.connect.core.shop;

/**
 * Purchase state list, transitions and related configuration
 */
public class PurchaseStates extends BasePurchaseStates {
    
    /**
     * State machine states
     */
    public static class STATES extends BasePurchaseStates.BASE_STATES {
    }

    /**
     * State machine transitions
     */
    public static class TRANSITIONS extends BasePurchaseStates.BASE_TRANSITIONS {
    };

    /**
     *  Flow configuration for the state machine
     */
    public static String[] FLOW_STATES = {
            "idle",
            "initializeFlow",
            "readyToPurchase",
            "waitingToPurchase",
            "payment",
            "processingPayment",
            "unsubscribe",
            "processingUnsubscribe",
            "error"
    };

    /**
     * Each entry pairs a source and a target state, separated by a tilde. A purchase runs idle,
     * initializeFlow, optionally readyToPurchase or waitingToPurchase, then payment,
     * processingPayment and back to idle. Unsubscribing runs idle, unsubscribe,
     * processingUnsubscribe, idle. Error can only move to idle, and idle can only move to
     * initializeFlow or unsubscribe.
     */
    public static String[] FLOW_TRANSITIONS = {

            // Idle State
            "idle~initializeFlow",
            "idle~unsubscribe",

            // Initialize Flow
            "initializeFlow~readyToPurchase",
            "initializeFlow~payment",
            "initializeFlow~error",

            // Ready to Purchase State
            "readyToPurchase~payment",
            "readyToPurchase~idle",
            "readyToPurchase~waitingToPurchase",

            // Waiting to purchase
            "waitingToPurchase~idle",
            "waitingToPurchase~initializeFlow",
            "waitingToPurchase~payment",
            "waitingToPurchase~readyToPurchase",

            // Unsubscribe
            "unsubscribe~idle",
            "unsubscribe~processingUnsubscribe",
            "processingUnsubscribe~idle",
            "processingUnsubscribe~error",


            // Purchase State Machine
            "payment~processingPayment",
            "payment~idle",
            "payment~readyToPurchase",
            "payment~waitingToPurchase",
            "payment~error",
            "processingPayment~idle",
            "processingPayment~error",

            // Error State
            "error~idle"
    };

}
