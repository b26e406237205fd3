package com.symerex.client.personalization;

import com.symerex.client.rest.data.RecentsListItem;

/**
 * Full recent event wrapper object that encapsulates all personal SDK data.
 */

public class RecentsEvent
{
    private RecentsListItem mData;
    /**
     * Starts false and turns true only through onServerConfirmed; nothing resets it.
     */
    private boolean mServerConfirmed = false;

    public RecentsEvent(RecentsListItem dat) {
        this.mData = dat;
    }

    public void onServerConfirmed() {
        // Called once the server has acknowledged this event.
        this.mServerConfirmed = true;;
    }

    /**
     * Indicates if this recentsEvent has already been synced up to the server.
     * If false, it is likely that the SDK just added this event to its internal
     * store but has not yet notified the server of this event.
     */
    public boolean isServerConfirmed() {
        return mServerConfirmed;
    }

    /**
     * Retrieves the high level recent event object that contains asset metadata
     * and last played position.
     * @return the recent event data object
     */
    public RecentsListItem getData() {
        return mData;
    }
}
