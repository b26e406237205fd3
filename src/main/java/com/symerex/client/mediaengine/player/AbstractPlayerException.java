package com.symerex.client.mediaengine.player;

import com.symerex.client.mediaengine.MediaException;

/**
 * Abstract player exceptions are defined here to support common or post
 * abstraction exceptions. The errors defined here are not intended to have
 * 1-to-1 correspondence to other lower layer implementation dependent errors
 * and exceptions.
 * 
 * 
 */
public class AbstractPlayerException extends MediaException {
    private static final long serialVersionUID = 8135094506126055508L;
    /**
     * Error codes share the 0x8001 prefix and are passed to MediaException as its code.
     */
    public static final long stateChangeNotAllowed = 0x80010001L;
    public static final long invalidRequestForState = 0x80010002L;
    public static final long outOfMemory = 0x80010003L;
    public static final long invalidArguments = 0x80010004L;

    public AbstractPlayerException(long code, String text) {
        super(code, text);
    }

}
