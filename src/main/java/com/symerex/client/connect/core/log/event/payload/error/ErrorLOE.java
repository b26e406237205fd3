package com.symerex.client.connect.core.log.event.payload.error;

/**
 * Order matters if anything relies on ordinal(): INFO_NONE is first and APP_CRASH second, so
 * inserting a value shifts every later ordinal.
 */
public enum ErrorLOE {
    // App Crash means the application itself is being terminated.
    // All other errors are what we believe are a level of error that while problematic leaves the application fully
    // functional.  For the most part the application is less functional but as we improve the application we move
    // these fatal errors to just warnings.  There is one exception which is PlaybackFailed which means the application
    // was unable to bind to anything and thus is definitely in an un-usable state.
    INFO_NONE, APP_CRASH, PLAYBACK_INTERRUPTED, PLAYBACK_FAILED
}
