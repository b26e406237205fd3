/*
 * A public mutable list that callers add reasons to in place; it is non-null unless reassigned.
 */
package com.symerex.client.connect.core.log.event.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * Reasons the user gave when unsubscribing; starts as an empty list.
 */
public class UnsubscribeFeedback {

    public List<String> UnsubscribeReasonList = new ArrayList<>();

}
