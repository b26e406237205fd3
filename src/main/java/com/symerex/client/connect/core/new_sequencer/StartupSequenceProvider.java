/*
 * Declares one hook that builds the startup event Observable for an activity.
 */
package com.symerex.client.connect.core.new_sequencer;

import android.app.Activity;

import rx.Observable;

public interface StartupSequenceProvider {

    Observable<RXSequenceEvent> createStartUpSequence(final Activity activity);

}
