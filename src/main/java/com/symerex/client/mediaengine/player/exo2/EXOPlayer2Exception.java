/*
 * Player exception built from a numeric error code and a message; EXOPlayer2 throws it with the
 * invalid-arguments code when no observer is given.
 */
package com.symerex.client.mediaengine.player.exo2;

import com.symerex.client.mediaengine.player.AbstractPlayerException;

public class EXOPlayer2Exception extends AbstractPlayerException {
    public static final long javaMethodMissing  = 805306369L;
    public EXOPlayer2Exception(long errno, String message) {
        super(errno, message);
    }
    private static final long serialVersionUID = -7626712218677476061L;
}
